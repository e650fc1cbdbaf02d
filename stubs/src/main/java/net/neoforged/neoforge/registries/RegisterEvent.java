// Stand-in for NeoForge's RegisterEvent (host API): only the members the stand-ins call.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

/** Fired on each mod bus once per registry, while that registry takes new entries. */
public class RegisterEvent extends Event {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final Registry<?> registry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, Registry<?> registry) {
        this.registryKey = registryKey;
        this.registry = registry;
    }

    /** The registry being filled, if it is the one under {@code key}; else null. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable Registry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return registryKey.equals(key) ? (Registry<T>) registry : null;
    }
}
