package com.dorrinex.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.physics.spec.ThermalSpec;
import com.dorrinex.physics.spec.TireSpec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;

import org.junit.jupiter.api.Test;

/** Tuning a spec by dot-path: set, clear and the diff that gives the overrides back. */
class SpecOverridesTest {

    @Test
    void setClearAndDiffOnATireCompound() {
        TireSpec base = TireSpec.F1_SLICK_FRONT;
        CompoundTag grip = SpecOverrides.set(SpecCodecs.TIRE_SPEC, base, new CompoundTag(), "grip", "1.8").getOrThrow();
        CompoundTag both = SpecOverrides.set(SpecCodecs.TIRE_SPEC, base, grip, "thermal.optimal_temp_c", "90").getOrThrow();

        TireSpec tuned = SpecOverrides.apply(SpecCodecs.TIRE_SPEC, base, both);
        assertEquals(1.8, tuned.grip());
        assertEquals(new ThermalSpec(90.0, base.thermal().coldGripFactor(), base.thermal().heatingRate(),
                base.thermal().coolingRate()), tuned.thermal());
        assertEquals(base.params(), tuned.params());
        assertEquals(both, SpecOverrides.diff(SpecCodecs.TIRE_SPEC, base, tuned));

        // A value the codec refuses is an error, and the caller's tag is left as it was.
        assertTrue(SpecOverrides.set(SpecCodecs.TIRE_SPEC, base, both, "model", "square").isError());
        assertEquals(2, both.size());

        // Clearing the only thermal leaf prunes the emptied group.
        CompoundTag cleared = SpecOverrides.clear(both, "thermal.optimal_temp_c");
        CompoundTag expected = new CompoundTag();
        expected.put("grip", DoubleTag.valueOf(1.8));
        assertEquals(expected, cleared);
        assertEquals(base.thermal(), SpecOverrides.apply(SpecCodecs.TIRE_SPEC, base, cleared).thermal());
        assertSame(base, SpecOverrides.apply(SpecCodecs.TIRE_SPEC, base, SpecOverrides.clear(cleared, "grip")));
    }
}
