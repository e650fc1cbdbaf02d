// Stand-in for Minecraft's RegistryAccess (host API): only the members the mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/** The registries of a world, looked up by registry key. */
public interface RegistryAccess extends HolderLookup.Provider {

    <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <T> Optional<HolderLookup.RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
        return this.<T>registry(registryKey).map(registry -> () -> registry.registryKeySet().stream()
                .map(key -> new Holder.Reference<>(key, registry.get(key))));
    }

    /** A fixed set of registries. */
    final class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> registries) {
            for (Registry<?> registry : registries) {
                this.registries.put(registry.key(), registry);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> registry(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }
    }
}
