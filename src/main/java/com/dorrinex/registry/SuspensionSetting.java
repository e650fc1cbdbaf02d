package com.dorrinex.registry;

import com.dorrinex.DorriNex;
import com.dorrinex.physics.spec.SuspensionSpec;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;

/** The built-in suspension setups: each registry key with its {@link SuspensionSpec} fallback constant. */
public enum SuspensionSetting {
    SOFT(SpecRegistries.SOFT, SuspensionSpec.SOFT),
    MEDIUM(SpecRegistries.MEDIUM, SuspensionSpec.MEDIUM),
    FIRM(SpecRegistries.FIRM, SuspensionSpec.FIRM),
    RACE(SpecRegistries.RACE, SuspensionSpec.RACE),
    RACE_REAR(SpecRegistries.RACE_REAR, SuspensionSpec.RACE_REAR),
    PASSENGER_STRUT(SpecRegistries.PASSENGER_STRUT, SuspensionSpec.PASSENGER_STRUT),
    TRUCK_STRUT(SpecRegistries.TRUCK_STRUT, SuspensionSpec.TRUCK_STRUT);

    private final ResourceKey<SuspensionSpec> key;
    private final SuspensionSpec fallback;

    SuspensionSetting(ResourceKey<SuspensionSpec> key, SuspensionSpec fallback) {
        this.key = key;
        this.fallback = fallback;
    }

    public ResourceKey<SuspensionSpec> key() {
        return key;
    }

    /** The built-in spec for {@code key}, or {@link SuspensionSpec#RACE} if it isn't one of these. */
    public static SuspensionSpec fallbackFor(ResourceKey<SuspensionSpec> key) {
        for (var value : values()) {
            // Compared with ==, so a match needs the same key instance held here.
            if (value.key == key) {
                return value.fallback;
            }
        }
        // Any other key, including datapack-only setups, gets the RACE constant.
        return SuspensionSpec.RACE;
    }

    /** The default setup for a suspension block. */
    public static ResourceKey<SuspensionSpec> defaultFor(BlockState state) {
        // Passenger is checked before truck; every other block gets RACE.
        if (state.is(DorriNex.PASSENGER_SUSPENSION.get())) {
            return SpecRegistries.PASSENGER_STRUT;
        }
        if (state.is(DorriNex.TRUCK_SUSPENSION.get())) {
            return SpecRegistries.TRUCK_STRUT;
        }
        return SpecRegistries.RACE;
    }
}
