// Stand-in for Minecraft's ResourceKey (host API): only the members the mod calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

/** An id inside a registry: the registry's id plus the entry's location. Interned, as in the host. */
public final class ResourceKey<T> {
    private static final ResourceLocation ROOT = ResourceLocation.fromNamespaceAndPath("minecraft", "root");
    /**
     * Keys stay in this map for good, where Minecraft interns them weakly.
     */
    private static final Map<ResourceKey<?>, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return intern(new ResourceKey<>(registry.location, location));
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceKey<T> key) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(key, k -> k);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return intern(new ResourceKey<>(ROOT, location));
    }

    public static <T> Codec<ResourceKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return ResourceLocation.CODEC.xmap(id -> create(registry, id), ResourceKey::location);
    }

    public ResourceLocation location() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && registryName.equals(k.registryName) && location.equals(k.location);
    }

    @Override
    public int hashCode() {
        return 31 * registryName.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
