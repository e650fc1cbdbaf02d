/*
 * Each engine kind pairs registry keys for an engine spec and a gearbox spec with the builtin spec
 * values for those keys. of picks a kind from a block state. The two fallback methods map a key
 * back to the builtin spec of the constant that holds it, falling back to a caller-given kind.
 */
package com.dorrinex.registry;

import com.dorrinex.DorriNex;
import com.dorrinex.physics.spec.EngineSpec;
import com.dorrinex.physics.spec.GearboxSpec;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;

public enum EngineKind {
    /**
     * values() runs in this declaration order, so if two constants shared a key the earlier one's
     * builtin spec would win.
     */
    RACING(SpecRegistries.F1_V8_2011, SpecRegistries.F1_SEAMLESS_7,
            EngineSpec.F1_V8_2011, GearboxSpec.F1_SEAMLESS_7),
    PASSENGER(SpecRegistries.PASSENGER_I4_TURBO, SpecRegistries.PASSENGER_DCT_6,
            EngineSpec.PASSENGER_I4_TURBO, GearboxSpec.PASSENGER_DCT_6),
    TRUCK(SpecRegistries.TRUCK_DIESEL, SpecRegistries.TRUCK_MANUAL_10,
            EngineSpec.TRUCK_DIESEL, GearboxSpec.TRUCK_MANUAL_10);

    private final ResourceKey<EngineSpec> engine;
    private final ResourceKey<GearboxSpec> gearbox;
    private final EngineSpec engineFallback;
    private final GearboxSpec gearboxFallback;

    EngineKind(ResourceKey<EngineSpec> engine, ResourceKey<GearboxSpec> gearbox,
               EngineSpec engineFallback, GearboxSpec gearboxFallback) {
        this.engine = engine;
        this.gearbox = gearbox;
        this.engineFallback = engineFallback;
        this.gearboxFallback = gearboxFallback;
    }

    public ResourceKey<EngineSpec> engine() {
        return engine;
    }

    public ResourceKey<GearboxSpec> gearbox() {
        return gearbox;
    }

    public static EngineKind of(final BlockState state) {
        if (state.is(DorriNex.TRUCK_ENGINE_BLOCK.get())) {
            return TRUCK;
        }
        // Any state that is neither the truck nor the passenger engine block, including unrelated
        // blocks, yields RACING.
        return state.is(DorriNex.PASSENGER_ENGINE_BLOCK.get()) ? PASSENGER : RACING;
    }

    /** The builtin spec of the kind whose key this is; for any other key, the given kind's builtin spec. */
    public static EngineSpec engineFallback(final ResourceKey<EngineSpec> key, final EngineKind kind) {
        for (final EngineKind k : values()) {
            // Keys are compared by reference with ==, not equals.
            if (k.engine == key) { return k.engineFallback; }
        }
        return kind.engineFallback;
    }

    /**
     * Mirrors engineFallback: key TRUCK_MANUAL_10 with kind RACING returns
     * GearboxSpec.TRUCK_MANUAL_10, and a key held by no constant returns the racing gearbox.
     */
    public static GearboxSpec gearboxFallback(final ResourceKey<GearboxSpec> key, final EngineKind kind) {
        for (final EngineKind k : values()) {
            if (k.gearbox == key) { return k.gearboxFallback; }
        }
        return kind.gearboxFallback;
    }
}
