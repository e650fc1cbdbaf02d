/*
 * of encodes the pack spec and the override-applied spec to JSON, then walk recurses through the
 * live JSON alongside the pack JSON and the matching live record object. At each level ordered and
 * rank use reflection on the record's components to sort keys into declaration order. Each leaf is
 * classified by kind, rendered by text and labelled by words, then gathered into a Field tagged by
 * SpecOverrides.isSet on its dotted path.
 */
package com.dorrinex.registry;

import com.dorrinex.DorriNex;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * Lists a spec's fields for the tune screen: their paths, readable labels, live and pack values,
 * and whether they can be edited. Built from the spec's codec JSON, ordered by its record components.
 */
public final class SpecFields {

    /**
     * Static helpers only; never instantiated.
     */
    private SpecFields() { }

    /** How a field can be edited. */
    public enum Kind {
        /**
         * NUMBER is a numeric JSON primitive; FLAG is a boolean one.
         */
        NUMBER,
        FLAG,
        /** Numeric arrays only; other arrays stay read-only. */
        LIST,
        /** Arrays with non-numeric entries: shown but not editable. */
        READ_ONLY
    }

    /**
     * path is the dotted JSON path such as "brakes.apply_time"; packValue is empty when the pack
     * JSON lacks the key.
     */
    public record Field(String path, String label, String value, String packValue,
                        boolean overridden, Kind kind) {

        /**
         * NUMBER, FLAG and LIST fields are editable.
         */
        public boolean editable() {
            return this.kind != Kind.READ_ONLY;
        }
    }

    // Keys that are never listed.
    private static final Set<String> SKIPPED = Set.of("art");

    // Field-specific units take precedence; suffixes are the fallback.
    private static final Map<String, String> UNITS = Map.ofEntries(
            Map.entry("ride_height", "blocks"),
            Map.entry("track_width", "blocks"),
            Map.entry("max_ride_height", "blocks"),
            Map.entry("width", "blocks"),
            Map.entry("radius", "blocks"),
            Map.entry("steer_full_lock_speed", "km/h"),
            Map.entry("design_vehicle_mass_blocks", "in-world"),
            Map.entry("real_vehicle_mass_kg", "real kg"),
            Map.entry("design_mass_kg", "in-world"),
            Map.entry("mass", "in-world"),
            Map.entry("engine_inertia", "kg m^2"),
            Map.entry("shift_interrupt_time", "s"),
            Map.entry("engage_time", "s"),
            Map.entry("apply_time", "s"));

    /**
     * Checked in order and the first ending that matches wins, so "boost_nm_per_s" takes Nm/s even
     * though it also ends in "_s".
     */
    private static final List<Map.Entry<String, String>> SUFFIX_UNITS = List.of(
            Map.entry("nm_per_s", "Nm/s"),
            Map.entry("seconds", "s"),
            Map.entry("degrees", "deg"),
            Map.entry("blocks", "blocks"),
            Map.entry("hz", "Hz"),
            Map.entry("deg", "deg"),
            Map.entry("rpm", "rpm"),
            Map.entry("nm", "Nm"),
            Map.entry("kmh", "km/h"),
            Map.entry("kg", "kg"),
            // a bare trailing "s" is seconds; the longer suffixes above match first.
            Map.entry("s", "s"));

    /**
     * Matched against whole lower-case tokens, so "tc" is raised but "tcs" is not.
     */
    private static final Set<String> ACRONYMS = Set.of("abs", "tc", "lsd", "rpm", "mgu");

    /**
     * The spec's fields with their live values, each tagged by whether an override is in force.
     * Nested objects are walked with prefixed labels; arrays with non-numeric entries are listed
     * read-only; string values are left out.
     */
    public static <T> List<Field> of(final Codec<T> codec, final T pack,
                                     final CompoundTag overrides) {
        // A partial encoding is kept and the error logged; a total failure leaves an empty object,
        // which yields no fields.
        final JsonElement packJson = codec.encodeStart(JsonOps.INSTANCE, pack)
                .resultOrPartial(err -> DorriNex.LOGGER.warn(
                        "Tune screen cannot list {}: {}", pack, err))
                .orElse(new JsonObject());

        final T applied = SpecOverrides.apply(codec, pack, overrides);
        // If the overridden spec cannot be encoded, the pack JSON is shown as the live values,
        // while the overridden flags still come from the overrides tag.
        final JsonElement live = codec.encodeStart(JsonOps.INSTANCE, applied)
                .result()
                .orElse(packJson);

        final List<Field> out = new ArrayList<>();
        // A root that is not a JSON object on either side gives an empty list.
        if (live instanceof JsonObject liveObject && packJson instanceof JsonObject packObject) {
            walk(liveObject, packObject, applied, "", "", overrides, out);
        }
        return out;
    }

    private static void walk(final JsonObject live, final JsonObject pack,
                             @Nullable final Object spec, final String path, final String label,
                             final CompoundTag overrides, final List<Field> out) {
        // Keys come from the live JSON, so a key present only in the pack is not listed.
        for (final Map.Entry<String, JsonElement> entry : ordered(live, spec)) {
            final String name = entry.getKey();
            final JsonElement value = entry.getValue();
            final JsonElement packValue = pack.get(name);
            final String childPath = path.isEmpty() ? name : path + "." + name;

            // Checked by bare key at every depth, so an "art" object nested inside a group is
            // skipped as well.
            if (SKIPPED.contains(name)) {
                continue;
            }

            // Nested objects yield no Field of their own; a missing pack side becomes an empty
            // object so every child gets packValue "". The label gets the name without its unit
            // plus " > ", giving for example "Engine > Idle (rpm)".
            if (value instanceof JsonObject object) {
                walk(object,
                        packValue instanceof JsonObject p ? p : new JsonObject(),
                        component(spec, name),
                        childPath, label + words(name, false) + " > ", overrides, out);
                continue;
            }

            // Strings and JSON nulls have no kind and are dropped.
            final Kind kind = kind(value);
            if (kind == null) {
                continue;
            }
            out.add(new Field(childPath, label + words(name, true), text(value),
                    packValue == null ? "" : text(packValue),
                    SpecOverrides.isSet(overrides, childPath), kind));
        }
    }

    /** Sorts keys into the record's component order; keys matching no component go last. */
    private static List<Map.Entry<String, JsonElement>> ordered(final JsonObject json,
                                                                @Nullable final Object spec) {
        final List<Map.Entry<String, JsonElement>> entries = new ArrayList<>(json.entrySet());
        // Without a record to rank by, the JSON order is kept.
        if (spec == null || !spec.getClass().isRecord()) {
            return entries;
        }

        final RecordComponent[] components = spec.getClass().getRecordComponents();
        // List.sort is stable, so keys with equal rank, such as all unmatched keys, keep their
        // JSON order.
        entries.sort(Comparator.comparingDouble(e -> rank(e.getKey(), components, spec)));
        return entries;
    }

    private static double rank(final String key, final RecordComponent[] components,
                               final Object spec) {
        for (int i = 0; i < components.length; i++) {
            if (snake(components[i].getName()).equals(key)) {
                return i;
            }
        }

        // Not a direct component - may be a field inside a nested record group. Sub-rank after the
        // parent so a group's fields stay together where the record declared them.
        for (int i = 0; i < components.length; i++) {
            // Example: a key that is inner component 1 of the record held in component 3 ranks 3 +
            // 2/1000 = 3.002, after component 3 itself and before component 4.
            final Object value = value(components[i], spec);
            if (value == null || !value.getClass().isRecord()) {
                continue;
            }
            final RecordComponent[] inner = value.getClass().getRecordComponents();
            for (int j = 0; j < inner.length; j++) {
                if (snake(inner[j].getName()).equals(key)) {
                    return i + (j + 1) / 1000.0;
                }
            }
        }
        // Matches nothing at either level, so it sorts after every component.
        return components.length;
    }

    @Nullable
    private static Object component(@Nullable final Object spec, final String key) {
        // A null result makes walk order that nested object's keys in JSON order.
        if (spec == null || !spec.getClass().isRecord()) {
            return null;
        }
        for (final RecordComponent c : spec.getClass().getRecordComponents()) {
            if (snake(c.getName()).equals(key)) {
                return value(c, spec);
            }
        }
        return null;
    }

    @Nullable
    private static Object value(final RecordComponent component, final Object spec) {
        try {
            // Any failure is returned as null, and rank and component then treat the component as
            // having no nested record.
            return component.getAccessor().invoke(spec);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** camelCase component name -> the snake_case JSON key the spec codec uses. */
    static String snake(final String camel) {
        // Each upper-case letter becomes an underscore plus its lower-case form: "dynoPeakRpm"
        // gives "dyno_peak_rpm", and digits pass through unchanged.
        final StringBuilder sb = new StringBuilder();
        for (final char c : camel.toCharArray()) {
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** NUMBER / FLAG / LIST / READ_ONLY, or null for values that are not listed (strings, nulls). */
    private static Kind kind(final JsonElement value) {
        if (value instanceof JsonPrimitive primitive) {
            // String primitives fall through to null.
            return primitive.isBoolean()
                    ? Kind.FLAG
                    : primitive.isNumber() ? Kind.NUMBER : null;
        }
        if (value instanceof JsonArray array) {
            // An empty array has no entry to fail the check and counts as LIST.
            for (final JsonElement e : array) {
                if (!(e instanceof JsonPrimitive primitive) || !primitive.isNumber()) {
                    return Kind.READ_ONLY;
                }
            }
            return Kind.LIST;
        }
        return null;
    }

    static String text(final JsonElement value) {
        if (value instanceof JsonPrimitive primitive) {
            // Numbers lose trailing zeros without scientific notation: 2.50 shows as "2.5" and 100
            // as "100".
            return primitive.isNumber()
                    ? primitive.getAsBigDecimal().stripTrailingZeros().toPlainString()
                    : primitive.getAsString();
        }
        if (value instanceof JsonArray array) {
            final List<String> parts = new ArrayList<>();
            for (final JsonElement e : array) {
                // An entry {"rpm":3000,"nm":250} is shown as "3000:250".
                if (e instanceof JsonObject object) {
                    // Object entries are shown as their values joined by ':'.
                    final List<String> inner = new ArrayList<>();
                    object.entrySet().forEach(x -> inner.add(text(x.getValue())));
                    parts.add(String.join(":", inner));
                } else {
                    parts.add(text(e));
                }
            }
            return String.join(", ", parts);
        }
        // Objects and JSON null fall back to Gson's JSON text.
        return value.toString();
    }

    /** "dyno_peak_rpm" -> "Dyno peak (rpm)"; "abs_gain" -> "ABS gain". Acronyms stay upper. */
    static String words(final String name, final boolean withUnit) {
        String stem = name;
        // A full-name unit wins over the suffix unit, yet the suffix is still cut from the stem:
        // "design_mass_kg" becomes "Design mass (in-world)".
        String unit = UNITS.get(name);
        for (final Map.Entry<String, String> suffix : SUFFIX_UNITS) {
            // The underscore is required, so a bare name like "rpm" keeps its whole text as the
            // stem and gets no suffix unit.
            if (name.endsWith("_" + suffix.getKey())) {
                stem = name.substring(0, name.length() - suffix.getKey().length() - 1);
                unit = unit != null ? unit : suffix.getValue();
                break;
            }
        }

        final String[] tokens = stem.split("_");
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            final String t = tokens[i];
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Acronyms are checked before first-word capitalisation, so a leading acronym is fully
            // raised: "tc_slip_target" gives "TC slip target".
            if (ACRONYMS.contains(t)) {
                sb.append(t.toUpperCase(Locale.ROOT));
            } else if (i == 0) {
                sb.append(Character.toUpperCase(t.charAt(0))).append(t.substring(1));
            } else {
                // Later tokens keep their case as given.
                sb.append(t);
            }
        }

        // Group prefixes pass false, so units appear only on leaf labels.
        if (withUnit && unit != null) {
            sb.append(" (").append(unit).append(')');
        }
        return sb.toString();
    }
}
