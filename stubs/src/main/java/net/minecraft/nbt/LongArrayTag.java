// Stand-in for Minecraft's LongArrayTag (host API): only the members the mod and the other stand-ins call.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Unlike Minecraft's LongArrayTag, this is not a list of LongTag elements, so it has no size, get
 * or add.
 */
public final class LongArrayTag implements Tag {
    private final long[] data;

    public LongArrayTag(long[] data) {
        this.data = data;
    }

    public long[] getAsLongArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag other && Arrays.equals(other.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return Arrays.stream(data).mapToObj(v -> v + "L").collect(Collectors.joining(",", "[L;", "]"));
    }
}
