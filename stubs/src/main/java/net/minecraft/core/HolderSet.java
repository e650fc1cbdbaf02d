// Stand-in for Minecraft's HolderSet (host API): only the members the mod calls.
package net.minecraft.core;

import java.util.List;

import net.minecraft.tags.TagKey;

/** A set of registry entries; here the entries themselves rather than holders. */
public interface HolderSet<T> {

    int size();

    boolean contains(T value);

    /** The contents of a tag. */
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<T> contents;

        public Named(TagKey<T> key, List<T> contents) {
            this.key = key;
            this.contents = List.copyOf(contents);
        }

        public TagKey<T> key() {
            return key;
        }

        @Override
        public int size() {
            return contents.size();
        }

        @Override
        public boolean contains(T value) {
            return contents.contains(value);
        }
    }
}
