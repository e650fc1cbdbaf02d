package com.dorrinex.vehicle;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Maps Sable sub-levels to their {@link AssembledCar}. Cars are rebuilt lazily after an explicit
 * member change or when one of their cached bodies has been removed.
 *
 * <p>At the end of each physics substep every car finishes its split via
 * {@link AssembledCar#finishSplit} and then flushes its accumulated forces via
 * {@link AssembledCar#flushForces}.
 */
public final class CarAssembler {

    /**
     * Keys are compared by reference, and every member body of a car maps to the same AssembledCar
     * instance.
     */
    private static final Map<SubLevel, AssembledCar> CARS = new IdentityHashMap<>();
    private static long generation;
    /**
     * Starts below any reachable generation, so the first lookup always sweeps the map.
     */
    private static long sweptGeneration = Long.MIN_VALUE;
    private static long physicsSerial;

    private CarAssembler() {
    }

    /**
     * Signals that some sub-level's member set changed; every sub-level is rebuilt lazily next
     * use, so a merge can't leave a stale {@code sublevel -> car} entry behind.
     */
    public static void memberChanged(@Nullable final Level level) {
        // Only server-side changes bump the generation, because lookups always return null on the
        // client.
        if (level != null && !level.isClientSide) {
            generation++;
        }
    }

    /**
     * Call once at the end of every physics substep. Finishes each car's split and flushes its
     * forces.
     */
    public static void endPhysicsSubstep(final ServerLevel level, final double dt) {
        for (final AssembledCar car : CARS.values()) {
            car.finishSplit(dt);
            car.flushForces(level, dt);
        }
        // Bumped after the flush, so a refresh in the next substep sees a new serial.
        physicsSerial++;
    }

    /** The assembled car containing this part's sub-level, or null when there is none. */
    @Nullable
    public static AssembledCar of(final BlockEntity part) {
        return part.getLevel() == null ? null : of(part.getLevel(), Sable.HELPER.getContaining(part));
    }

    /** The assembled car containing {@code subLevel}, or null for a missing, removed or client-side body. */
    @Nullable
    public static AssembledCar of(final Level level, @Nullable final SubLevel subLevel) {
        if (subLevel == null || subLevel.isRemoved() || level.isClientSide) {
            return null;
        }
        // The sweep runs before the lookup, so a removed body can't hand back its old car.
        if (sweptGeneration != generation) {
            // Swept once per assembly change so a merge / split can't leave a stale mapping to a
            // removed sub-level behind.
            CARS.entrySet().removeIf(e -> e.getKey().isRemoved() || e.getValue().isAbandoned());
            sweptGeneration = generation;
        }
        AssembledCar car = CARS.get(subLevel);
        if (car == null) {
            car = new AssembledCar();
            CARS.put(subLevel, car);
        }
        // A car built against an older generation, or one that lost a body, is rebuilt before it
        // is returned.
        if (car.builtGeneration != generation || car.hasRemovedMember()) {
            // Rebuild from the car's root while it is still live, otherwise from the given
            // sub-level, then map every member body to this car.
            final SubLevel root = !car.bodies().isEmpty() && !car.root().isRemoved()
                ? car.root() : subLevel;
            car.rebuild(level, root, generation);
            // Every member is mapped, so a later lookup from any body of the car finds this same
            // instance.
            for (final SubLevel body : car.bodies()) {
                CARS.put(body, car);
            }
        }
        return car;
    }

    /**
     * Returns the car and refreshes it for the current physics substep.
     * Use from force-emitting part ticks instead of {@link #of(Level, SubLevel)}.
     */
    @Nullable
    public static AssembledCar refreshed(final Level level, final SubLevel subLevel, final double dt) {
        if (subLevel != null && !subLevel.isRemoved() && !level.isClientSide) {
            // A mapped body whose car is current skips the sweep; an unmapped body, or one whose
            // car is stale, goes through of() and its rebuild.
            AssembledCar car = CARS.get(subLevel);
            if (car == null || car.builtGeneration != generation || car.hasRemovedMember()) {
                car = of(level, subLevel);
            }
            if (car != null) {
                car.refresh(physicsSerial, dt);
            }
            return car;
        }
        return null;
    }
}
