/*
 * Declares the datapack registry keys for tire compounds, tire entries, suspension setups,
 * engines, gearboxes and differentials, plus keys for the built-in entries of several of them.
 * register attaches each registry to its SpecCodecs codec, used both as the data codec and as the
 * network codec. resolve returns the loaded entry or a caller-supplied fallback, and logs each
 * unresolved key once through a shared concurrent set. The fitted* methods add type-specific
 * fallbacks on top of resolve. cycle steps through a registry's entries for selection, and
 * displayName turns an id into a label.
 */
package com.dorrinex.registry;

import com.dorrinex.DorriNex;
import com.dorrinex.item.TireItem;
import com.dorrinex.physics.spec.DifferentialSpec;
import com.dorrinex.physics.spec.EngineSpec;
import com.dorrinex.physics.spec.GearboxSpec;
import com.dorrinex.physics.spec.SuspensionSpec;
import com.dorrinex.physics.spec.TireSpec;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

import org.jetbrains.annotations.Nullable;

/** Datapack registries for the physics specs, with fallback-safe lookups into them. */
public final class SpecRegistries {
    public static final ResourceKey<Registry<TireSpec>> TIRE_COMPOUND =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("dorrinex", "tire_compound"));
    /**
     * TIRE holds TireEntry records, each of which points at a compound key in TIRE_COMPOUND.
     */
    public static final ResourceKey<Registry<TireEntry>> TIRE =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("dorrinex", "tire"));
    public static final ResourceKey<Registry<SuspensionSpec>> SUSPENSION_SETUP =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("dorrinex", "suspension_setup"));
    public static final ResourceKey<Registry<EngineSpec>> ENGINE =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("dorrinex", "engine"));
    public static final ResourceKey<Registry<GearboxSpec>> GEARBOX =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("dorrinex", "gearbox"));
    public static final ResourceKey<Registry<DifferentialSpec>> DIFFERENTIAL =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("dorrinex", "differential"));

    /**
     * Static fields initialise in textual order, so the registry keys above must stay declared
     * before these entry keys. If they were not, compound() and the other helpers would read a
     * null registry key.
     */
    public static final ResourceKey<TireSpec> PASSENGER_CAR_70 = compound("passenger_car_70");
    public static final ResourceKey<TireSpec> TRUCK_80 = compound("truck_80");
    public static final ResourceKey<TireSpec> FOREIGN = compound("foreign");
    public static final ResourceKey<TireSpec> MOTORCYCLE = compound("motorcycle");
    public static final ResourceKey<TireSpec> F1_SLICK_FRONT = compound("f1_slick_front");
    public static final ResourceKey<TireSpec> F1_SLICK_REAR = compound("f1_slick_rear");

    public static final ResourceKey<SuspensionSpec> SOFT = setup("soft");
    public static final ResourceKey<SuspensionSpec> MEDIUM = setup("medium");
    public static final ResourceKey<SuspensionSpec> FIRM = setup("firm");
    public static final ResourceKey<SuspensionSpec> RACE = setup("race");
    public static final ResourceKey<SuspensionSpec> RACE_REAR = setup("race_rear");
    public static final ResourceKey<SuspensionSpec> PASSENGER_STRUT = setup("passenger_strut");
    public static final ResourceKey<SuspensionSpec> TRUCK_STRUT = setup("truck_strut");

    public static final ResourceKey<EngineSpec> F1_V8_2011 = engine("f1_v8_2011");
    public static final ResourceKey<EngineSpec> PASSENGER_I4_TURBO = engine("passenger_i4_turbo");
    public static final ResourceKey<EngineSpec> TRUCK_DIESEL = engine("truck_diesel");
    public static final ResourceKey<EngineSpec> MOTORCYCLE_I4 = engine("motorcycle_i4");

    /**
     * fallbackDifferential has no branch for DIFF_LSD, so its fallback is
     * DifferentialSpec.DEFAULT.
     */
    public static final ResourceKey<DifferentialSpec> DIFF_LSD = differential("lsd");
    public static final ResourceKey<DifferentialSpec> DIFF_OPEN = differential("open");
    public static final ResourceKey<DifferentialSpec> DIFF_SPOOL = differential("spool");
    public static final ResourceKey<DifferentialSpec> DIFF_TRUCK_TANDEM = differential("truck_tandem");

    public static final ResourceKey<GearboxSpec> F1_SEAMLESS_7 = gearbox("f1_seamless_7");
    public static final ResourceKey<GearboxSpec> PASSENGER_DCT_6 = gearbox("passenger_dct_6");
    public static final ResourceKey<GearboxSpec> ROAD_MANUAL_5 = gearbox("road_manual_5");
    public static final ResourceKey<GearboxSpec> MOTORCYCLE_QUICKSHIFT_6 = gearbox("motorcycle_quickshift_6");
    public static final ResourceKey<GearboxSpec> TRUCK_MANUAL_10 = gearbox("truck_manual_10");

    private SpecRegistries() {}

    private static ResourceKey<TireSpec> compound(String name) {
        return ResourceKey.create(TIRE_COMPOUND, id(name));
    }

    private static ResourceKey<SuspensionSpec> setup(String name) {
        return ResourceKey.create(SUSPENSION_SETUP, id(name));
    }

    private static ResourceKey<EngineSpec> engine(String name) {
        return ResourceKey.create(ENGINE, id(name));
    }

    private static ResourceKey<DifferentialSpec> differential(String name) {
        return ResourceKey.create(DIFFERENTIAL, id(name));
    }

    private static ResourceKey<GearboxSpec> gearbox(String name) {
        return ResourceKey.create(GEARBOX, id(name));
    }

    private static ResourceLocation id(String name) {
        return ResourceLocation.fromNamespaceAndPath("dorrinex", name);
    }

    /**
     * Each registry passes the same codec twice, as the data codec and as the network codec.
     */
    public static void register(DataPackRegistryEvent.NewRegistry event) {
        event.dataPackRegistry(TIRE_COMPOUND, SpecCodecs.TIRE_SPEC, SpecCodecs.TIRE_SPEC);
        event.dataPackRegistry(TIRE, SpecCodecs.TIRE_ENTRY, SpecCodecs.TIRE_ENTRY);
        event.dataPackRegistry(SUSPENSION_SETUP, SpecCodecs.SUSPENSION_SPEC, SpecCodecs.SUSPENSION_SPEC);
        event.dataPackRegistry(ENGINE, SpecCodecs.ENGINE_SPEC, SpecCodecs.ENGINE_SPEC);
        event.dataPackRegistry(GEARBOX, SpecCodecs.GEARBOX_SPEC, SpecCodecs.GEARBOX_SPEC);
        event.dataPackRegistry(DIFFERENTIAL, SpecCodecs.DIFFERENTIAL_SPEC, SpecCodecs.DIFFERENTIAL_SPEC);
    }

    /** The spec under {@code id}, or {@code fallback} (logged once per id) if it doesn't resolve. */
    @Nullable
    public static <T> T resolve(@Nullable RegistryAccess access, ResourceKey<Registry<T>> registry, @Nullable ResourceKey<T> id, @Nullable T fallback) {
        // A null access or id returns the fallback directly, without looking anything up and
        // without a warning.
        if (access != null && id != null) {
            // A registry that is absent from access and an id that is absent from the registry
            // both give null here.
            T spec = access.registry(registry).map(r -> r.get(id)).orElse(null);
            if (spec != null) {
                return spec;
            }
            // The warning is logged before the fallback is returned, and that fallback may itself
            // be null.
            warnMissing(id);
        }
        return fallback;
    }

    /** Whether {@code id} resolves to a loaded entry. */
    public static <T> boolean resolves(@Nullable RegistryAccess access, ResourceKey<Registry<T>> registry, @Nullable ResourceKey<T> id) {
        // Performs the same lookup as resolve but never logs a warning.
        return access != null && id != null && access.registry(registry).map(r -> r.get(id)).orElse(null) != null;
    }

    /**
     * Shared by all threads and never cleared here, so an id that fails again after a reload is
     * not logged a second time.
     */
    private static final Set<ResourceKey<?>> WARNED = ConcurrentHashMap.newKeySet();

    private static void warnMissing(ResourceKey<?> id) {
        if (WARNED.add(id)) {
            DorriNex.LOGGER.warn("[SpecRegistries] {} didnt resolve, The datapack entry failed to load. Fallback applied", id.location());
        }
    }

    @Nullable
    public static <T> T resolve(@Nullable RegistryAccess access, ResourceKey<Registry<T>> registry, @Nullable ResourceLocation id, @Nullable T fallback) {
        // A null location maps to a null key, which returns the fallback without a warning.
        return resolve(access, registry, id == null ? null : ResourceKey.create(registry, id), fallback);
    }

    /**
     * The compound a tire stack resolves to: explicit {@link DorriNex#TIRE_COMPOUND} id
     * wins, then {@link #FOREIGN}, then {@link #fittedCompound(RegistryAccess, boolean)}.
     */
    public static TireSpec fittedCompound(@Nullable RegistryAccess access, ItemStack tire, boolean front) {
        // Consider a stack whose compound id does not load. The lookup logs a warning, and
        // isForeign is false because the stack has the component, so the stack ends up with the
        // front or rear slick.
        ResourceLocation id = tire.get(DorriNex.TIRE_COMPOUND);
        if (id != null) {
            TireSpec spec = resolve(access, TIRE_COMPOUND, id, null);
            if (spec != null) {
                return spec;
            }
        }
        // Only stacks with no compound component and no TireItem reach the foreign lookup. If that
        // lookup misses, they also fall through to the slick.
        if (isForeign(tire)) {
            TireSpec spec = resolve(access, TIRE_COMPOUND, FOREIGN, null);
            if (spec != null) {
                return spec;
            }
        }
        return fittedCompound(access, front);
    }

    /** A tire that is neither a {@link TireItem} nor carries a compound id. */
    public static boolean isForeign(ItemStack tire) {
        // A TireItem without a compound id is not foreign and gets the slick compound.
        return !(tire.getItem() instanceof TireItem)
                && !tire.has(DorriNex.TIRE_COMPOUND);
    }

    /** The front or rear F1 slick compound, from the registry or the built-in constant. */
    public static TireSpec fittedCompound(@Nullable RegistryAccess access, boolean front) {
        // A null fallback lets a missing entry return the built-in constant, after the usual
        // single warning.
        TireSpec spec = resolve(access, TIRE_COMPOUND, front ? F1_SLICK_FRONT : F1_SLICK_REAR, null);
        return spec != null ? spec : (front ? TireSpec.F1_SLICK_FRONT : TireSpec.F1_SLICK_REAR);
    }

    /** Datapack-evaluated gearbox: falls back to the supplied spec when the entry is missing. */
    public static GearboxSpec fittedGearbox(@Nullable RegistryAccess access, ResourceKey<GearboxSpec> key, GearboxSpec fallback) {
        return resolve(access, GEARBOX, key, fallback);
    }

    /**
     * The entry {@code step} places from {@code current}, wrapping around. Cycles the registry's
     * entries alphabetically, or {@code builtIn} when the registry has none; a current id not
     * among them (or absent) starts at the first entry, or the last when stepping backwards.
     */
    public static <T> ResourceKey<T> cycle(@Nullable RegistryAccess access, ResourceKey<Registry<T>> registry, @Nullable ResourceKey<T> current, List<ResourceKey<T>> builtIn, int step) {
        // Registry keys are sorted by ResourceLocation's natural order, so the cycle order does
        // not depend on load order.
        List<ResourceKey<T>> keys = access == null ? List.of() : access.registry(registry)
                .map(r -> r.registryKeySet().stream()
                        .sorted(Comparator.comparing(ResourceKey::location, ResourceLocation::compareTo)).toList())
                .orElse(List.of());
        if (keys.isEmpty()) {
            keys = builtIn;
        }
        // When both the registry and builtIn are empty, current is returned unchanged, even if it
        // is null.
        if (keys.isEmpty()) {
            return current;
        }
        // With keys [a, b, c], current c and step 1, floorMod(3, 3) gives 0, which is a. With
        // current a and step -1, floorMod(-1, 3) gives 2, which is c. An unknown current with step
        // -1 returns c.
        int at = current == null ? -1 : keys.indexOf(current);
        if (at < 0) {
            return keys.get(step >= 0 ? 0 : keys.size() - 1);
        }
        return keys.get(Math.floorMod(at + step, keys.size()));
    }

    /**
     * When one of these lists is passed to cycle as builtIn, cycle uses it as given and does not
     * sort it. BUILT_IN_ENGINES, for example, therefore does not follow alphabetical order.
     */
    public static final List<ResourceKey<EngineSpec>> BUILT_IN_ENGINES =
            List.of(PASSENGER_I4_TURBO, F1_V8_2011, TRUCK_DIESEL, MOTORCYCLE_I4);
    public static final List<ResourceKey<GearboxSpec>> BUILT_IN_GEARBOXES =
            List.of(F1_SEAMLESS_7, PASSENGER_DCT_6, ROAD_MANUAL_5, TRUCK_MANUAL_10, MOTORCYCLE_QUICKSHIFT_6);
    public static final List<ResourceKey<SuspensionSpec>> BUILT_IN_SETUPS =
            List.of(FIRM, MEDIUM, PASSENGER_STRUT, RACE, RACE_REAR, SOFT, TRUCK_STRUT);
    public static final List<ResourceKey<DifferentialSpec>> BUILT_IN_DIFFERENTIALS =
            List.of(DIFF_LSD, DIFF_OPEN, DIFF_SPOOL, DIFF_TRUCK_TANDEM);

    /** Datapack-evaluated engine: falls back to the supplied spec when the entry is missing. */
    public static EngineSpec fittedEngine(@Nullable RegistryAccess access, ResourceKey<EngineSpec> key, EngineSpec fallback) {
        return resolve(access, ENGINE, key, fallback);
    }

    public static SuspensionSpec fittedSetup(@Nullable RegistryAccess access, ResourceKey<SuspensionSpec> key, SuspensionSpec fallback) {
        return resolve(access, SUSPENSION_SETUP, key, fallback);
    }

    /**
     * The fallback is computed from the key before the lookup, even when the entry loads. A null
     * key gives DifferentialSpec.DEFAULT and no warning.
     */
    public static DifferentialSpec fittedDifferential(@Nullable RegistryAccess access, @Nullable ResourceKey<DifferentialSpec> key) {
        return resolve(access, DIFFERENTIAL, key, fallbackDifferential(key));
    }

    /** The built-in constant matching a differential key, {@link DifferentialSpec#DEFAULT} otherwise. */
    public static DifferentialSpec fallbackDifferential(@Nullable ResourceKey<DifferentialSpec> key) {
        // equals on a null key is false, so null falls through to DEFAULT.
        if (DIFF_OPEN.equals(key)) {
            return DifferentialSpec.OPEN;
        }
        if (DIFF_SPOOL.equals(key)) {
            return DifferentialSpec.SPOOL;
        }
        if (DIFF_TRUCK_TANDEM.equals(key)) {
            return DifferentialSpec.TRUCK_TANDEM;
        }
        return DifferentialSpec.DEFAULT;
    }

    /**
     * A readable name for {@code id}: path words split on '_' and '/', each capitalised;
     * other namespaces keep an {@code owner:} prefix.
     */
    public static String displayName(ResourceLocation id) {
        // Only the first character of each word is capitalised; the rest keep their case. Repeated
        // separators give repeated spaces. "dorrinex:f1_slick_front" becomes "F1 Slick
        // Front", and "other:road/big_tire" becomes "other:Road Big Tire".
        StringBuilder out = new StringBuilder();
        if (!id.getNamespace().equals("dorrinex")) {
            out.append(id.getNamespace()).append(':');
        }
        boolean upper = true;
        for (char c : id.getPath().toCharArray()) {
            if (c == '_' || c == '/') {
                out.append(' ');
                upper = true;
            } else {
                out.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return out.toString();
    }
}
