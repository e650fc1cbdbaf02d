// Stand-in for Minecraft's HolderSet (host API): only the members the mod calls.
package net.minecraft.core;

import java.util.List;

/** A set of registry entries; here the entries themselves rather than holders. */
public interface HolderSet<T> {

    /** The contents of a tag. */
    final class Named<T> implements HolderSet<T> {
        private final List<T> contents;

        public Named(List<T> contents) {
            this.contents = List.copyOf(contents);
        }

        public int size() {
            return contents.size();
        }

        public boolean contains(T value) {
            return contents.contains(value);
        }
    }
}
