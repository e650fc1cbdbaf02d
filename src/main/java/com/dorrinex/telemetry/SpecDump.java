package com.dorrinex.telemetry;

import com.dorrinex.DorriNex;
import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.physics.spec.BrakeSpec;
import com.dorrinex.physics.spec.DifferentialSpec;
import com.dorrinex.physics.spec.EngineSpec;
import com.dorrinex.physics.spec.SuspensionSpec;
import com.dorrinex.physics.spec.TireSpec;
import com.dorrinex.registry.SpecCodecs;
import com.dorrinex.registry.SpecRegistries;
import com.dorrinex.registry.TireEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.index.OffroadDataComponents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Every spec the car actually runs, flattened to CSV lines.
 *
 * <p>The manifest lists per spec the resolved id, whether it resolves from the
 * registries ({@code datapack}) or falls back, and every block-entity override
 * applied on top. The resolved spec bodies follow, encoded with their codecs
 * and flattened to dotted paths.
 *
 * <p>The per-axle {@code spring_freq_hz} line is the effective frequency
 * ({@link SuspensionBlockEntity#effectiveSpringFreqHz}); {@code spring_freq.source}
 * reads {@code clamped_from_N} when it is below the authored value N.
 */
public final class SpecDump {
    /**
     * Static helpers only, never instantiated.
     */
    private SpecDump() {}

    /**
     * access may be null and is passed straight to resolves() and fittedCompound(). Manifest lines
     * keep the order they are added in. Bodies keep the order their kind and id were first seen.
     */
    public static List<String> lines(@Nullable final RegistryAccess access, final CarActors car) {
        final List<String> manifest = new ArrayList<>();
        // One block per resolved spec: a spec shared by several actors prints once.
        final Map<String, List<String>> bodies = new LinkedHashMap<>();

        final EngineBlockEntity engine = car.engine();
        // With no engine, no engine or gearbox lines appear at all.
        if (engine != null) {
            final ResourceKey<EngineSpec> engineId = engine.getEngineId();
            reference(manifest, "engine", engineId, SpecRegistries.ENGINE, access);
            body(bodies, "engine", engineId, SpecCodecs.ENGINE_SPEC, engine.getDrivetrain().spec());
            overrides(manifest, "engine", engine.getEngineOverrides());

            final var gearboxId = engine.getGearboxId();
            reference(manifest, "gearbox", gearboxId, SpecRegistries.GEARBOX, access);
            body(bodies, "gearbox", gearboxId, SpecCodecs.GEARBOX_SPEC, engine.getDrivetrain().gearbox());
            overrides(manifest, "gearbox", engine.getGearboxOverrides());
        }

        final var suspensions = car.suspensions();
        for (int a = 0; a < suspensions.size(); a++) {
            final var axle = suspensions.get(a);
            // Axle index a follows the order of car.suspensions(), giving stems axle0, axle1, and
            // so on.
            final String stem = "axle" + a;

            final ResourceKey<SuspensionSpec> setupId = axle.getSetupId();
            reference(manifest, stem + ".setup", setupId, SpecRegistries.SUSPENSION_SETUP, access);
            // When several axles share a setup id, only the first axle's packed setup is printed,
            // even if later axles differ after overrides.
            body(bodies, "suspension_setup", setupId, SpecCodecs.SUSPENSION_SPEC, axle.packSetup());
            overrides(manifest, stem + ".setup", axle.getSetupOverrides());

            final ResourceKey<DifferentialSpec> diffId = axle.getDifferentialId();
            reference(manifest, stem + ".differential", diffId, SpecRegistries.DIFFERENTIAL, access);
            body(bodies, "differential", diffId, SpecCodecs.DIFFERENTIAL_SPEC, axle.packDifferential());
            overrides(manifest, stem + ".differential", axle.getDifferentialOverrides());
            // Authored vs effective spring frequency.
            final double asked = axle.getSetup().naturalFreqHz();
            final double got = axle.effectiveSpringFreqHz();
            manifest.add(stem + ".spring_freq_hz," + got);
            // Only a drop of more than 1e-6 counts, so float round-off does not read as clamped.
            // For example, authored 2.5 with effective 2.0 gives clamped_from_2.5. A value above
            // the authored one reads spec.
            manifest.add(stem + ".spring_freq.source," + (got < asked - 1e-6
                    ? "clamped_from_" + asked : "spec"));
            manifest.add(stem + ".body_mode_omega_dt," + axle.getBodyModeOmegaDt());
            manifest.add(stem + ".roll_mode_omega_dt," + axle.getRollModeOmegaDt());
            geometry(manifest, stem + ".ride_height", axle.liftHeight(), axle.isLiftOverridden());
            geometry(manifest, stem + ".track_width", axle.trackWidth(), axle.isTrackOverridden());
            manifest.add(stem + ".max_steer_deg," + axle.maxSteerDegrees());
            manifest.add(stem + ".ackermann," + axle.getSetup().ackermann());
            manifest.add(stem + ".ackermann_k," + axle.ackermannK());
            manifest.add(stem + ".wheelbase," + axle.getWheelbase());
            // Resolved wheel angles of both sides at full lock.
            final double lock = Math.toRadians(axle.maxSteerDegrees());
            manifest.add(stem + ".lock_inner_deg,"
                    + Math.toDegrees(axle.wheelSteerAngle(lock, SuspensionBlockEntity.WheelSide.LEFT)));
            manifest.add(stem + ".lock_outer_deg,"
                    + Math.toDegrees(axle.wheelSteerAngle(lock, SuspensionBlockEntity.WheelSide.RIGHT)));
            final BrakeSpec brakes = axle.getSetup().brakes();
            manifest.add(stem + ".brake_strength," + brakes.strength());
            manifest.add(stem + ".abs," + brakes.abs());
            manifest.add(stem + ".abs_floor," + brakes.absFloor());
            manifest.add(stem + ".camber_deg," + axle.getSetup().camberDeg());

            for (final var side : SuspensionBlockEntity.WheelSide.values()) {
                // Each wheel's prefix is the axle stem plus L or R.
                tire(manifest, bodies, stem + "." + (side == SuspensionBlockEntity.WheelSide.LEFT ? "L" : "R"),
                        access, axle, side);
            }
        }

        // A blank line separates the manifest from the spec bodies.
        final List<String> out = new ArrayList<>();
        // The output opens with a blank line, and each section gets its own header row.
        out.add("");
        out.add("spec,value");
        out.addAll(manifest);
        out.add("");
        out.add("spec_body,value");
        bodies.values().forEach(out::addAll);
        return out;
    }

    private static void tire(final List<String> manifest,
                             final Map<String, List<String>> bodies,
                             final String prefix,
                             final @Nullable RegistryAccess access,
                             final SuspensionBlockEntity axle,
                             final SuspensionBlockEntity.WheelSide side) {
        final ItemStack stack = axle.getTire(side);
        // An empty slot prints a single none line and nothing else.
        if (stack.isEmpty()) {
            manifest.add(prefix + ".tire,none");
            return;
        }

        final ResourceLocation entry = stack.get(DorriNex.TIRE);
        // A missing tyre id prints none unquoted. Ids are quoted.
        manifest.add(prefix + ".tire," + (entry == null ? "none" : quote(entry.toString())));

        final TireLike art = stack.get(OffroadDataComponents.TIRE);
        if (art != null) {
            manifest.add(prefix + ".radius," + art.radius());
            manifest.add(prefix + ".model," + art.model().map(m -> quote(m.toString())).orElse("none"));
            manifest.add(prefix + ".minimum_friction," + art.minimumFriction());
        }

        // Raw stored values; a tyre without a design load shows the axle's
        // foreign design load instead.
        final float designLoad = stack.getOrDefault(DorriNex.TIRE_DESIGN_LOAD, 0F);
        final float deflection = stack.getOrDefault(DorriNex.TIRE_VERTICAL_DEFLECTION, 0.035F);
        // A design load of zero or less prints the axle's foreign design load. The defaults match
        // TireFit.of(ItemStack).
        manifest.add(prefix + ".design_load," + (designLoad > 0 ? designLoad : axle.foreignDesignLoad()));
        manifest.add(prefix + ".vertical_deflection," + deflection);
        // The tyre CARCASS damping ratio - not the axle's body-mode one.
        manifest.add(prefix + ".vertical_damping_ratio,"
                + stack.getOrDefault(DorriNex.TIRE_VERTICAL_DAMPING, 0.06F));
        manifest.add(prefix + ".mass," + stack.getOrDefault(DorriNex.TIRE_MASS, 0F));
        manifest.add(prefix + ".width," + stack.getOrDefault(DorriNex.TIRE_WIDTH, 0F));
        // Actual and rated vertical rates, only for tyres with a design load.
        if (art != null && designLoad > 0) {
            manifest.add(prefix + ".tire_rate_N," + axle.tireRate(stack, art.radius()));
            manifest.add(prefix + ".tire_rate_rated_N,"
                    + TireEntry.verticalRate(designLoad, art.radius(), deflection));
        }

        // The compound the drive will actually resolve, then how it is built.
        final boolean front = axle.isFrontAxle();
        // The printed id comes from compoundId, but the body comes from fittedCompound. The two
        // must pick the same compound for the body to land under that id.
        final ResourceKey<TireSpec> compound = compoundId(access, stack, front);
        reference(manifest, prefix + ".compound", compound, SpecRegistries.TIRE_COMPOUND, access);
        // With no stored overrides an empty tag is used, and it prints no lines.
        overrides(manifest, prefix + ".compound",
                stack.getOrDefault(DorriNex.TIRE_COMPOUND_OVERRIDES, new CompoundTag()));

        body(bodies, "tire_compound", compound, SpecCodecs.TIRE_SPEC,
                SpecRegistries.fittedCompound(access, stack, front));
    }

    /** The compound id a fitted tyre resolves to: its declared compound when
     *  that resolves, the foreign compound for foreign tyres when that
     *  resolves, else the F1 slick for the axle's end. */
    private static ResourceKey<TireSpec> compoundId(
            final @Nullable RegistryAccess access, final ItemStack tire, final boolean front) {
        // A declared compound that does not resolve falls through to the next choice.
        final ResourceLocation declared = tire.get(DorriNex.TIRE_COMPOUND);
        if (declared != null) {
            final var key = ResourceKey.create(SpecRegistries.TIRE_COMPOUND, declared);
            if (SpecRegistries.resolves(access, SpecRegistries.TIRE_COMPOUND, key))
                return key;
        }
        if (SpecRegistries.isForeign(tire)
                && SpecRegistries.resolves(access, SpecRegistries.TIRE_COMPOUND, SpecRegistries.FOREIGN))
            return SpecRegistries.FOREIGN;
        // The slick key is returned even when it does not resolve, and reference() then prints
        // fallback.
        return front ? SpecRegistries.F1_SLICK_FRONT : SpecRegistries.F1_SLICK_REAR;
    }

    /** A geometry value and whether it comes from an override or the spec. */
    private static void geometry(final List<String> out, final String prefix,
                                 final double blocks, final boolean overridden) {
        out.add(prefix + "," + blocks);
        out.add(prefix + ".source," + (overridden ? "override" : "spec"));
    }

    /** Two lines per spec: the id used, and whether it resolves in the
     *  registries ({@code datapack}) or not ({@code fallback}). */
    private static <T> void reference(final List<String> out,
                                      final String prefix,
                                      final ResourceKey<T> id,
                                      final ResourceKey<Registry<T>> registry,
                                      final @Nullable RegistryAccess access) {
        out.add(prefix + ".id," + quote(id.location().toString()));
        out.add(prefix + ".source," + (SpecRegistries.resolves(access, registry, id)
                ? "datapack" : "fallback"));
    }

    /**
     * The resolved spec encoded with its codec and flattened with dotted
     * paths under {@code <kind>.<id>}. Encoding errors are listed as
     * {@code encode_error} lines.
     */
    private static <T> void body(final Map<String, List<String>> bodies,
                                 final String registryPath,
                                 final ResourceKey<T> id,
                                 final Codec<T> codec,
                                 final @Nullable T spec) {
        // A null spec prints no body, but the manifest lines are already written.
        if (spec == null)
            return;

        // Prefix is <kind>.<namespace>:<path>.
        final String prefix = registryPath + "." + id.location();
        // One block per kind and id.
        if (bodies.containsKey(prefix))
            return;

        final List<String> lines = new ArrayList<>();
        bodies.put(prefix, lines);
        // On a partial result both the error line and the partially flattened fields are printed.
        // On total failure only the error line is printed.
        codec.encodeStart(JsonOps.INSTANCE, spec)
                .resultOrPartial(err -> lines.add(prefix + ".encode_error," + quote(err)))
                .ifPresent(json -> flatten(lines, prefix, json));
    }

    /**
     * Walks the JSON tree into dotted-path lines. Leaves: numbers and
     * booleans bare, everything else quoted.
     */
    private static void flatten(final List<String> out, final String prefix, final JsonElement el) {
        // Array elements use their index as the path segment, e.g. prefix.0, prefix.1.
        if (el instanceof final JsonObject obj)
            obj.entrySet().forEach(e -> flatten(out, prefix + "." + e.getKey(), e.getValue()));
        else if (el instanceof final JsonArray arr)
            for (int i = 0; i < arr.size(); i++)
                flatten(out, prefix + "." + i, arr.get(i));
        else if (el instanceof final JsonPrimitive prim && (prim.isNumber() || prim.isBoolean()))
            out.add(prefix + "," + prim.getAsString());
        else
            out.add(prefix + "," + quote(el.getAsString()));
    }

    private static void overrides(final List<String> out,
                                  final String prefix,
                                  final CompoundTag overrides) {
        // Lines read <prefix>.override.<key> or, for nested tags, <prefix>.override.<a>.<b>.
        overrides(out, prefix + ".override", "", overrides);
    }

    private static void overrides(final List<String> out,
                                  final String prefix,
                                  final String path,
                                  final CompoundTag tag) {
        for (final String key : tag.getAllKeys()) {
            final String name = path.isEmpty() ? key : path + "." + key;
            final Tag value = tag.get(key);
            // Nested compounds recurse into dotted paths; numbers print bare,
            // other tags quoted.
            if (value instanceof final CompoundTag nested)
                overrides(out, prefix, name, nested);
            else if (value instanceof final NumericTag number)
                out.add(prefix + "." + name + "," + number.getAsNumber());
            else if (value != null)
                out.add(prefix + "." + name + "," + quote(value.getAsString()));
        }
    }

    /** CSV-quotes a value, doubling embedded quotes. */
    private static String quote(final String value) {
        // For example, a"b becomes "a""b".
        return '"' + value.replace("\"", "\"\"") + '"';
    }
}
