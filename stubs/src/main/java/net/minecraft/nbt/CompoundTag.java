// Stand-in for Minecraft's CompoundTag (host API): only the members the mod and the other stand-ins call.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Named tags. A getter for a missing key, or a key holding another type, answers 0, false, "" or an
 * empty value; getCompound answers a new empty tag not attached to this one.
 */
public final class CompoundTag implements Tag {
    /** Any format's map, converted to NBT; anything else is an error. */
    public static final Codec<CompoundTag> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<CompoundTag> parse(DynamicOps<T> ops, T input) {
            return ops.convertTo(NbtOps.INSTANCE, input) instanceof CompoundTag tag
                    ? DataResult.success(tag) : DataResult.error(() -> "Not a compound tag: " + input);
        }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, CompoundTag input) {
            return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input));
        }
    };

    private static final Pattern SIMPLE_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    private final Map<String, Tag> tags;

    public CompoundTag() {
        this(new LinkedHashMap<>());
    }

    private CompoundTag(Map<String, Tag> tags) {
        this.tags = tags;
    }

    /** Stores {@code tag} under {@code key}, answering the tag it replaced, if any. */
    public Tag put(String key, Tag tag) {
        if (tag == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    public void putInt(String key, int value) {
        put(key, IntTag.valueOf(value));
    }

    public void putLong(String key, long value) {
        put(key, LongTag.valueOf(value));
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, ByteTag.valueOf(value));
    }

    public void putIntArray(String key, int[] value) {
        put(key, new IntArrayTag(value));
    }

    public void putLongArray(String key, long[] value) {
        put(key, new LongArrayTag(value));
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    /** The type id under {@code key}, or {@link Tag#TAG_END} when absent. */
    public byte getTagType(String key) {
        Tag tag = tags.get(key);
        return tag == null ? TAG_END : tag.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** Whether {@code key} holds a tag of {@code type}; {@link Tag#TAG_ANY_NUMERIC} matches every number. */
    public boolean contains(String key, int type) {
        byte id = getTagType(key);
        return id == type || type == TAG_ANY_NUMERIC && tags.get(key) instanceof NumericTag;
    }

    private NumericTag number(String key) {
        return tags.get(key) instanceof NumericTag number ? number : ByteTag.valueOf((byte) 0);
    }

    public byte getByte(String key) {
        return number(key).getAsByte();
    }

    public int getInt(String key) {
        return number(key).getAsInt();
    }

    public long getLong(String key) {
        return number(key).getAsLong();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag string ? string.getAsString() : "";
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag array ? array.getAsIntArray() : new int[0];
    }

    public long[] getLongArray(String key) {
        return tags.get(key) instanceof LongArrayTag array ? array.getAsLongArray() : new long[0];
    }

    /** The compound stored under {@code key} itself (edits reach this tag), else a new empty one. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        Map<String, Tag> copy = new LinkedHashMap<>();
        tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return new CompoundTag(copy);
    }

    /**
     * Copies {@code other}'s entries into this tag: a compound meeting a compound merges into it key by
     * key, anything else replaces. Answers this tag.
     */
    public CompoundTag merge(CompoundTag other) {
        for (String key : other.tags.keySet()) {
            Tag tag = other.tags.get(key);
            if (tag instanceof CompoundTag compound && tags.get(key) instanceof CompoundTag mine) {
                mine.merge(compound);
            } else {
                put(key, tag.copy());
            }
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /** SNBT with the keys sorted, e.g. {@code {a:1.0d,b:"x"}}. */
    @Override
    public String toString() {
        return tags.keySet().stream().sorted()
                .map(key -> (SIMPLE_KEY.matcher(key).matches() ? key : StringTag.quoteAndEscape(key)) + ":" + tags.get(key))
                .collect(Collectors.joining(",", "{", "}"));
    }
}
