/*
 * Parses hand-written JSON through the spec codecs, encodes the result back to JSON and parses
 * that again. It checks that omitted fields take their defaults, that the encoded form carries
 * every field, and that the round trip gives an equal value. read and fails parse a string with
 * JsonOps, and write encodes to a JsonObject. The last test feeds in values the codecs must
 * refuse.
 */
package com.dorrinex.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.physics.spec.BrakeSpec;
import com.dorrinex.physics.spec.DamperSpec;
import com.dorrinex.physics.spec.DiffParams;
import com.dorrinex.physics.spec.DifferentialSpec;
import com.dorrinex.physics.spec.DriveInputSpec;
import com.dorrinex.physics.spec.ModelParams;
import com.dorrinex.physics.spec.SuspensionSpec;
import com.dorrinex.physics.spec.TerrainAssistSpec;
import com.dorrinex.physics.spec.ThermalSpec;
import com.dorrinex.physics.spec.TireSpec;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;

/** The spec codecs as a datapack uses them: flat JSON in, every field (defaults filled) back out. */
class SpecCodecsTest {

    private static <T> T read(Codec<T> codec, String json) {
        // getOrThrow raises on any codec error, so bad input fails the test here rather than at a
        // later assertion.
        return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    private static <T> JsonObject write(Codec<T> codec, T value) {
        return codec.encodeStart(JsonOps.INSTANCE, value).getOrThrow().getAsJsonObject();
    }

    private static boolean fails(Codec<?> codec, String json) {
        // Returns the error flag instead of throwing, for the cases that must be refused.
        return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).isError();
    }

    @Test
    void tireReadsFlatByModelAndWritesBackFilled() {
        // The model's parameter cornering_stiffness sits at the top level beside grip, not in a
        // nested object. Only dirt's peak_mu_scale is given.
        TireSpec tire = read(SpecCodecs.TIRE_SPEC,
                "{\"model\": \"pacejka\", \"grip\": 1.3, \"cornering_stiffness\": 18.0,"
                        + " \"surfaces\": {\"dirt\": {\"peak_mu_scale\": 0.7}}}");
        assertEquals(TireSpec.Model.PACEJKA, tire.model());
        assertEquals(1.3, tire.grip());
        // Only the stiffness is given; the r and e factors come from PACEJKA_DEFAULTS.
        assertEquals(new ModelParams.Pacejka(18.0, TireSpec.PACEJKA_DEFAULTS.rFactor(), TireSpec.PACEJKA_DEFAULTS.eFactor()),
                tire.params());
        assertEquals(0.7, tire.surfaces().dirt().peakMuScale());
        // slide_grip_scale was left out of dirt's entry and reads as 1.0.
        assertEquals(1.0, tire.surfaces().dirt().slideGripScale());
        assertEquals(ThermalSpec.DEFAULT, tire.thermal());

        JsonObject out = write(SpecCodecs.TIRE_SPEC, tire);
        assertEquals("pacejka", out.get("model").getAsString());
        // The written form is flat as well: r_factor appears at the top level although the input
        // never had it.
        assertEquals(TireSpec.PACEJKA_DEFAULTS.rFactor(), out.get("r_factor").getAsDouble());
        assertEquals(0.015, out.get("rolling_resistance").getAsDouble());
        // Sand was absent from the input, yet it is written out with a scale of 1.0.
        assertEquals(1.0, out.getAsJsonObject("surfaces").getAsJsonObject("sand").get("peak_mu_scale").getAsDouble());
        // Parsing the filled output must give back a value equal to the one first read.
        assertEquals(tire, read(SpecCodecs.TIRE_SPEC, out.toString()));

        // The built-in slick survives the round trip with its TMeasy axes.
        JsonElement slick = write(SpecCodecs.TIRE_SPEC, TireSpec.F1_SLICK_FRONT);
        assertEquals(TireSpec.F1_SLICK_FRONT, read(SpecCodecs.TIRE_SPEC, slick.toString()));
    }

    @Test
    void suspensionAndDifferentialFillTheirDefaults() {
        SuspensionSpec s = read(SpecCodecs.SUSPENSION_SPEC,
                "{\"natural_freq_hz\": 2.0, \"damping_ratio\": 0.5, \"damper\": {\"knee_velocity\": 0.2}}");
        // Only knee_velocity 0.2 was given; the second damper value is filled as 1.0.
        assertEquals(new DamperSpec(0.2, 1.0), s.damper());
        assertEquals(BrakeSpec.DEFAULT, s.brakes());
        assertEquals(TerrainAssistSpec.DEFAULT, s.terrainAssist());
        JsonObject out = write(SpecCodecs.SUSPENSION_SPEC, s);
        // track_width was never given and is written out with its default.
        assertEquals(3.125, out.get("track_width").getAsDouble());
        assertEquals(TerrainAssistSpec.DEFAULT.extraLookAheadBlocks(),
                out.getAsJsonObject("terrain_assist").get("extra_look_ahead_blocks").getAsDouble());
        assertEquals(s, read(SpecCodecs.SUSPENSION_SPEC, out.toString()));

        DifferentialSpec d = read(SpecCodecs.DIFFERENTIAL_SPEC, "{\"type\": \"clutch_lsd\", \"anti_slip_torque\": 300}");
        // The integer 300 is read as 300.0. The other three ClutchLsd values and the drive input
        // come from defaults.
        assertEquals(new DifferentialSpec(new DiffParams.ClutchLsd(300.0, 40.0, 0.0, 0.0), DriveInputSpec.INSTANT), d);
        assertEquals(d, read(SpecCodecs.DIFFERENTIAL_SPEC, write(SpecCodecs.DIFFERENTIAL_SPEC, d).toString()));
    }

    @Test
    void unknownModelOrTypeAndOutOfRangeValuesAreErrors() {
        // An unknown model name is an error rather than a fallback to some default model.
        assertTrue(fails(SpecCodecs.TIRE_SPEC, "{\"model\": \"slick\", \"grip\": 1.2}"));
        assertTrue(fails(SpecCodecs.DIFFERENTIAL_SPEC, "{\"type\": \"viscous\"}"));
        // apply_time is held to [0, 5] seconds.
        assertTrue(fails(SpecCodecs.SUSPENSION_SPEC,
                "{\"natural_freq_hz\": 2.0, \"damping_ratio\": 0.5, \"brakes\": {\"apply_time\": 6.0}}"));
        // 5.0 is accepted, so the upper bound of apply_time is inclusive.
        assertTrue(!fails(SpecCodecs.SUSPENSION_SPEC,
                "{\"natural_freq_hz\": 2.0, \"damping_ratio\": 0.5, \"brakes\": {\"apply_time\": 5.0}}"));
    }
}
