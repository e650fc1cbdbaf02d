/*
 * Lays a sparse NBT compound of overrides over a codec-encoded spec and decodes the result, so
 * edits can be stored as only the leaves that differ from a base. merged encodes the base to a
 * CompoundTag, merges a copy with the overrides and decodes it. apply, set and Memo all go through
 * merged, and each either falls back or reports an error when the merged tag does not decode. set,
 * clear and isSet walk dot-separated paths through nested compounds, and diff rebuilds overrides
 * from two values by comparing their encodings. set and clear work on copies, so a caller's tag
 * changes only by replacing it with the returned one.
 */
package com.dorrinex.registry;

import com.dorrinex.DorriNex;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** NBT merge and edit helpers for spec overrides. */
public final class SpecOverrides {

    private SpecOverrides() {}

    /** {@code base} with {@code overrides} laid over it; {@code base} unchanged if that doesn't decode. */
    public static <T> T apply(Codec<T> codec, T base, CompoundTag overrides) {
        // An empty tag returns the base reference itself, without an encode and decode round trip.
        if (overrides.isEmpty()) {
            return base;
        }
        // A failed merge logs the codec error. resultOrPartial still yields a partial value if the
        // codec produced one, and orElse(base) applies only when there is none.
        return merged(codec, base, overrides)
                .resultOrPartial(err -> DorriNex.LOGGER.warn("Ignoring spec overrides {}: {}", overrides, err))
                .orElse(base);
    }

    /** Set one dot-path leaf on {@code overrides}, returning the new tag only if the merged result still decodes. */
    public static <T> DataResult<CompoundTag> set(Codec<T> codec, T base, CompoundTag overrides, String path, String text) {
        // Editing a copy leaves the caller's overrides untouched when the new value fails to
        // decode.
        CompoundTag next = overrides.copy();
        // The path splits on literal dots, so "a.b.c" gives keys a, b and c, and a path with no
        // dot names a top-level key.
        String[] keys = path.split("\\.");
        CompoundTag node = next;
        for (int i = 0; i < keys.length - 1; i++) {
            // A missing key, or one holding a non-compound leaf, is replaced by an empty compound
            // so that the walk can continue.
            if (!node.contains(keys[i], Tag.TAG_COMPOUND)) {
                node.put(keys[i], new CompoundTag());
            }
            node = node.getCompound(keys[i]);
        }
        // The last key receives the parsed text, so "0.5" is stored as a DoubleTag and "true" as a
        // ByteTag.
        node.put(keys[keys.length - 1], parse(text));
        // The merged spec is only a check and is then discarded. On success the edited copy is
        // returned, and on failure the decode error propagates.
        return merged(codec, base, next).map(spec -> next);
    }

    /** Drop one dot-path leaf, pruning any sub-tag it empties. */
    public static CompoundTag clear(CompoundTag overrides, String path) {
        CompoundTag next = overrides.copy();
        // Starts the removal at depth 0. Parent compounds left empty on the way back up are
        // dropped.
        remove(next, path.split("\\."), 0);
        return next;
    }

    /**
     * True only when every prefix key holds a compound and the last key exists with any tag type.
     * An empty compound at the last key still counts as set.
     */
    public static boolean isSet(CompoundTag overrides, String path) {
        String[] keys = path.split("\\.");
        CompoundTag node = overrides;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!node.contains(keys[i], Tag.TAG_COMPOUND)) {
                return false;
            }
            node = node.getCompound(keys[i]);
        }
        return node.contains(keys[keys.length - 1]);
    }

    /** The overrides that would turn {@code base} into {@code value} — its leaves that differ, nested by the record they live in. */
    public static <T> CompoundTag diff(Codec<T> codec, T base, T value) {
        CompoundTag out = new CompoundTag();
        // Both values must encode to compounds. An encode failure or a non-record encoding yields
        // an empty result.
        if (codec.encodeStart(NbtOps.INSTANCE, base).result().orElse(null) instanceof CompoundTag b
                && codec.encodeStart(NbtOps.INSTANCE, value).result().orElse(null) instanceof CompoundTag v) {
            diff(b, v, out);
        }
        return out;
    }

    /**
     * Only the keys of value are walked, so a key present in base but absent from value adds
     * nothing. Nested compounds recurse and are kept only if they contain a difference.
     */
    private static void diff(CompoundTag base, CompoundTag value, CompoundTag out) {
        for (String key : value.getAllKeys()) {
            Tag v = value.get(key);
            Tag b = base.get(key);
            if (v instanceof CompoundTag vc && b instanceof CompoundTag bc) {
                CompoundTag child = new CompoundTag();
                diff(bc, vc, child);
                if (!child.isEmpty()) {
                    out.put(key, child);
                }
            } else if (!same(b, v)) {
                out.put(key, v.copy());
            }
        }
    }

    /**
     * Numeric tags of any type compare as doubles within a relative tolerance of 1e-6 and an
     * absolute floor of 1e-6. For example, 1000.0 against 1000.0005 differs by 5e-4, which is
     * within 1e-3, so the two count as the same. ByteTag 1 and DoubleTag 1.0 also match. Any other
     * pair uses equals with a possibly null a.
     */
    private static boolean same(Tag a, Tag b) {
        if (a instanceof NumericTag x && b instanceof NumericTag y) {
            double p = x.getAsDouble();
            double q = y.getAsDouble();
            return Math.abs(p - q) <= 1e-6 * Math.max(1.0, Math.abs(p));
        }
        return b.equals(a);
    }

    /** The value the editor typed: booleans, doubles, comma-split double lists, else a string. */
    static Tag parse(String text) {
        String t = text.trim();
        // The case-insensitive words true and false become ByteTag 1 or 0.
        if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false")) {
            return ByteTag.valueOf(Boolean.parseBoolean(t));
        }
        // "1, 2.5,,3" gives the list [1.0, 2.5, 3.0] because blank parts are skipped. A single
        // non-numeric part turns the whole trimmed text into a string, and "," alone gives an
        // empty list.
        if (t.contains(",")) {
            ListTag list = new ListTag();
            for (String part : t.split(",")) {
                if (part.isBlank()) {
                    continue;
                }
                Double number = number(part.trim());
                if (number == null) {
                    return StringTag.valueOf(t);
                }
                list.add(DoubleTag.valueOf(number));
            }
            return list;
        }
        // A value that is neither boolean, list nor number is kept as the trimmed string.
        Double number = number(t);
        return number != null ? DoubleTag.valueOf(number) : StringTag.valueOf(t);
    }

    private static Double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * CompoundTag.merge recurses into nested compounds and replaces every other key, so overrides
     * need to hold only the changed leaves. The copy keeps the encoded base unmodified.
     */
    private static <T> DataResult<T> merged(Codec<T> codec, T base, CompoundTag overrides) {
        return codec.encodeStart(NbtOps.INSTANCE, base)
                .flatMap(encoded -> encoded instanceof CompoundTag fields
                        ? DataResult.success(fields.copy().merge(overrides))
                        : DataResult.error(() -> "spec does not encode as a record"))
                .flatMap(tag -> decode(codec, tag));
    }

    /** {@code parse} that reports a thrown decoder exception as an error result. */
    private static <T> DataResult<T> decode(Codec<T> codec, CompoundTag tag) {
        // Some codecs throw instead of returning an error. Catching the exception here keeps apply
        // on its fallback path and lets set report the failure.
        try {
            return codec.parse(NbtOps.INSTANCE, tag);
        } catch (RuntimeException e) {
            return DataResult.error(e::getMessage);
        }
    }

    /**
     * Returns whether node is empty after the removal, so the caller can drop it. A missing or
     * non-compound intermediate key leaves the tree unchanged.
     */
    private static boolean remove(CompoundTag node, String[] keys, int depth) {
        String key = keys[depth];
        if (depth == keys.length - 1) {
            node.remove(key);
        } else if (node.contains(key, Tag.TAG_COMPOUND)) {
            CompoundTag child = node.getCompound(key);
            if (remove(child, keys, depth + 1)) {
                node.remove(key);
            }
        }
        return node.isEmpty();
    }

    /**
     * Caches a merge for one (base, overrides) pair; the cached result is reused while both
     * arguments are the same references as on the last call.
     */
    public static final class Memo<T> {
        private T base;
        private CompoundTag overrides;
        private T result;

        public T get(Codec<T> codec, T base, CompoundTag overrides) {
            // The cache check compares references only. Mutating the same overrides tag in place
            // does not refresh the cached result, but the copies returned by set and clear do.
            if (base != this.base || overrides != this.overrides) {
                this.base = base;
                this.overrides = overrides;
                this.result = SpecOverrides.apply(codec, base, overrides);
            }
            return result;
        }
    }
}
