// Stand-in for Minecraft's Tag (host API): only the members the mod and the other stand-ins call.
package net.minecraft.nbt;

/** An NBT value. {@link #toString()} prints it as SNBT. */
public interface Tag {
    byte TAG_END = 0;
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;
    /** Matches any numeric tag in {@link CompoundTag#contains(String, int)}. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    /** A deep copy. */
    Tag copy();

    /** The SNBT text; a string tag gives its bare string. */
    default String getAsString() {
        return toString();
    }
}
