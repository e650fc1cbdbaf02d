package com.dorrinex.telemetry;

import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.physics.vehicle.CarState;
import com.dorrinex.vehicle.CarAssembler;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The car a player is driving, resolved once: its engine, its live
 * suspensions and its state.
 */
public record CarActors(
        @Nullable EngineBlockEntity engine,
        List<SuspensionBlockEntity> suspensions,
        SubLevel subLevel,
        @Nullable CarState state
) {
    /** Null when nothing is being driven ({@code subLevel} is null). */
    public static @Nullable CarActors of(final Level level, final @Nullable SubLevel subLevel) {
        // A null subLevel gives null, never an empty CarActors.
        if (subLevel == null)
            return null;
        // One walk of the assembly covers the engine AND the suspensions.
        final var car = CarAssembler.of(level, subLevel);
        final var suspensions = new ArrayList<SuspensionBlockEntity>();
        // With no assembled car the result still carries the subLevel, but with no engine, no
        // state and no suspensions.
        if (car != null) {
            for (final var s : car.suspensions()) {
                if (!s.isRemoved())
                    suspensions.add(s);
            }
        }
        // Stable order by block position; everything downstream reads this list.
        suspensions.sort(Comparator.comparingLong(s -> s.getBlockPos().asLong()));
        // Suspensions are ordered by position only, not front axles first as in Dashboard.
        // SpecDump numbers its axles in this order.
        return new CarActors(
                car == null ? null : car.engine(),
                suspensions, subLevel,
                car == null ? null : car.state());
    }
}
