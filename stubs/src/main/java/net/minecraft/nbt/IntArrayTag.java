// Stand-in for Minecraft's IntArrayTag (host API): only the members the mod and the other stand-ins call.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Unlike Minecraft's IntArrayTag, this is not a list of IntTag elements, so it has no size, get or
 * add.
 */
public final class IntArrayTag implements Tag {
    private final int[] data;

    public IntArrayTag(int[] data) {
        this.data = data;
    }

    public int[] getAsIntArray() {
        return data;
    }

    @Override
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    @Override
    public IntArrayTag copy() {
        return new IntArrayTag(data.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntArrayTag other && Arrays.equals(other.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        return Arrays.stream(data).mapToObj(String::valueOf).collect(Collectors.joining(",", "[I;", "]"));
    }
}
