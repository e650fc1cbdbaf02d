/*
 * Loads the registries the way the host does, from the JSON the mod ships, and checks the result
 * against the Java constants. assertShipped compares each given key's registry value with its
 * constant. The main test applies it to tire compounds, suspension setups, engines, gearboxes and
 * differentials, then checks keys and tire entries that have no constant only for resolving. The
 * second test runs a data reload with System.err captured, to check what happens with the dirt,
 * gravel and sand surface tags.
 */
package com.dorrinex.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrinex.TestHost;
import com.dorrinex.physics.spec.EngineSpec;
import com.dorrinex.physics.spec.GearboxSpec;
import com.dorrinex.physics.spec.SuspensionSpec;
import com.dorrinex.physics.spec.TireSpec;
import com.dorrinex.physics.world.Surfaces;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.Test;

/** The spec registries as the host loads them from the JSON the mod ships. */
class SpecRegistriesTest {

    private static <T> void assertShipped(RegistryAccess access, ResourceKey<Registry<T>> registry, Map<ResourceKey<T>, T> builtIn) {
        builtIn.forEach((key, constant) -> {
            // Resolving is checked before reading, so a missing entry fails with the key named
            // instead of a comparison against null.
            assertTrue(SpecRegistries.resolves(access, registry, key), key + " does not resolve");
            // orElseThrow fails the test if the registry itself is absent from the access.
            assertEquals(constant, access.registry(registry).orElseThrow().get(key), key + " differs from its built-in constant");
        });
    }

    @Test
    void everyBuiltInKeyResolvesToItsConstant() {
        RegistryAccess access = TestHost.registries();
        assertShipped(access, SpecRegistries.TIRE_COMPOUND, Map.of(
                SpecRegistries.F1_SLICK_FRONT, TireSpec.F1_SLICK_FRONT, SpecRegistries.F1_SLICK_REAR, TireSpec.F1_SLICK_REAR));
        assertShipped(access, SpecRegistries.SUSPENSION_SETUP, Map.of(
                SpecRegistries.SOFT, SuspensionSpec.SOFT, SpecRegistries.MEDIUM, SuspensionSpec.MEDIUM,
                SpecRegistries.FIRM, SuspensionSpec.FIRM, SpecRegistries.RACE, SuspensionSpec.RACE,
                SpecRegistries.RACE_REAR, SuspensionSpec.RACE_REAR, SpecRegistries.PASSENGER_STRUT, SuspensionSpec.PASSENGER_STRUT,
                SpecRegistries.TRUCK_STRUT, SuspensionSpec.TRUCK_STRUT));
        assertShipped(access, SpecRegistries.ENGINE, Map.of(
                SpecRegistries.F1_V8_2011, EngineSpec.F1_V8_2011, SpecRegistries.PASSENGER_I4_TURBO, EngineSpec.PASSENGER_I4_TURBO,
                SpecRegistries.TRUCK_DIESEL, EngineSpec.TRUCK_DIESEL));
        assertShipped(access, SpecRegistries.GEARBOX, Map.of(
                SpecRegistries.F1_SEAMLESS_7, GearboxSpec.F1_SEAMLESS_7, SpecRegistries.PASSENGER_DCT_6, GearboxSpec.PASSENGER_DCT_6,
                SpecRegistries.ROAD_MANUAL_5, GearboxSpec.ROAD_MANUAL_5, SpecRegistries.TRUCK_MANUAL_10, GearboxSpec.TRUCK_MANUAL_10,
                SpecRegistries.MOTORCYCLE_QUICKSHIFT_6, GearboxSpec.MOTORCYCLE_QUICKSHIFT_6));
        // Differentials have no constants map; each key's expected value comes from
        // fallbackDifferential, with one assertShipped call per key.
        for (ResourceKey<com.dorrinex.physics.spec.DifferentialSpec> key : SpecRegistries.BUILT_IN_DIFFERENTIALS) {
            assertShipped(access, SpecRegistries.DIFFERENTIAL, Map.of(key, SpecRegistries.fallbackDifferential(key)));
        }
        // The keys with no built-in constant still ship an entry.
        for (ResourceKey<TireSpec> key : List.of(SpecRegistries.PASSENGER_CAR_70, SpecRegistries.TRUCK_80,
                SpecRegistries.FOREIGN, SpecRegistries.MOTORCYCLE)) {
            assertTrue(SpecRegistries.resolves(access, SpecRegistries.TIRE_COMPOUND, key), key + " does not resolve");
        }
        assertTrue(SpecRegistries.resolves(access, SpecRegistries.ENGINE, SpecRegistries.MOTORCYCLE_I4));
        // Every shipped tire entry names a compound that resolves.
        Registry<TireEntry> tires = access.registry(SpecRegistries.TIRE).orElseThrow();
        // Requiring at least five entries stops the loop below from passing on an empty registry.
        assertTrue(tires.registryKeySet().size() >= 5);
        for (ResourceKey<TireEntry> key : tires.registryKeySet()) {
            // Each tire entry's compound key must resolve in the compound registry; the message
            // names the failing entry.
            assertTrue(SpecRegistries.resolves(access, SpecRegistries.TIRE_COMPOUND, tires.get(key).compound()), key.toString());
        }
    }

    @Test
    void tagReloadChecksTheSurfaceTags() {
        // Called for its setup of the registries before the reload; its return value is not
        // needed.
        TestHost.registries();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before the log is read below.
        System.setErr(new PrintStream(log, true));
        try {
            ModLoader.loadData();
        } finally {
            // Restored in finally, so a throwing loadData still leaves standard error pointing
            // back at the console for later tests.
            System.setErr(err);
        }
        // The stand-in host registers no vanilla ground blocks, so a surface tag either binds or is reported.
        for (TagKey<Block> tag : List.of(Surfaces.DIRT, Surfaces.GRAVEL, Surfaces.SAND)) {
            // A missing tag and a tag with no blocks both count as unbound.
            boolean bound = BuiltInRegistries.BLOCK.getTag(tag).map(t -> t.size() > 0).orElse(false);
            assertTrue(bound || log.toString().contains("Surface tag " + tag.location() + " is empty or missing"),
                    tag.location() + " neither bound nor reported");
        }
    }
}
