// Stand-in for Minecraft's Registry (host API): only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

/** Entries by id, with their keys and tags. See {@link MappedRegistry}. */
public interface Registry<T> {

    ResourceKey<? extends Registry<T>> key();

    @Nullable
    T get(@Nullable ResourceKey<T> key);

    @Nullable
    T get(@Nullable ResourceLocation id);

    @Nullable
    ResourceLocation getKey(T value);

    default Optional<T> getOptional(@Nullable ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    Set<ResourceLocation> keySet();

    Set<ResourceKey<T>> registryKeySet();

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    /** Registers {@code value} under {@code id} in a writable (mapped) registry. */
    @SuppressWarnings("unchecked")
    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).register(ResourceKey.create(registry.key(), id), value);
        return value;
    }
}
