// Stand-in for Minecraft's MappedRegistry (host API): a registry backed by maps.
package net.minecraft.core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<ResourceLocation, T> byLocation = new LinkedHashMap<>();
    private final Map<T, ResourceKey<T>> keys = new IdentityHashMap<>();
    private final Map<TagKey<T>, HolderSet.Named<T>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds an entry; an id can be registered once. */
    public T register(ResourceKey<T> entry, T value) {
        // Only the id is checked here. Minecraft's MappedRegistry also rejects a value that is
        // already registered, and any registration once the registry is frozen. Here the same
        // value can go in under two ids, and keys then maps it to the later one.
        if (byKey.containsKey(entry)) {
            throw new IllegalStateException("Duplicate registration " + entry);
        }
        byKey.put(entry, value);
        byLocation.put(entry.location(), value);
        keys.put(value, entry);
        return value;
    }

    /** Replaces every tag's contents with the given ones (a tag reload). */
    public void bindTags(Map<TagKey<T>, List<T>> contents) {
        tags.clear();
        contents.forEach((tag, values) -> tags.put(tag, new HolderSet.Named<>(values)));
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public @Nullable T get(@Nullable ResourceKey<T> entry) {
        return entry == null ? null : byKey.get(entry);
    }

    @Override
    public @Nullable T get(@Nullable ResourceLocation id) {
        return id == null ? null : byLocation.get(id);
    }

    @Override
    public @Nullable ResourceLocation getKey(T value) {
        ResourceKey<T> entry = keys.get(value);
        return entry == null ? null : entry.location();
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<ResourceKey<T>> registryKeySet() {
        return Collections.unmodifiableSet(byKey.keySet());
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        return Optional.ofNullable(tags.get(tag));
    }
}
