// Stand-in for Minecraft's Holder (host API): only the members the mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

/** A registry entry's value, held by reference. */
public interface Holder<T> {
    /** A registered entry with its key. */
    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
    }
}
