// Stand-in for Minecraft's HolderLookup (host API): the Provider that block entities save and load with, and the registry lookups it gives.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;

/** The entries of one registry. */
public interface HolderLookup<T> {

    Stream<Holder.Reference<T>> listElements();

    /** The registries data is saved and loaded against; a world's {@link RegistryAccess} is one. */
    interface Provider {
        <T> Optional<RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey);
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
    }
}
