// Stand-in for NeoForge's DeferredRegister (host API): only the members the mod calls.
package net.neoforged.neoforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;

/** A mod's entries for one registry, added when the host fires that registry's {@link RegisterEvent}. */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ?>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    /** Queues {@code <namespace>:<name>}; its value is made during registration. */
    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        DeferredHolder<T, I> holder = new DeferredHolder<>(
                ResourceKey.create(registryKey, ResourceLocation.fromNamespaceAndPath(namespace, name)));
        entries.put(holder, supplier);
        return holder;
    }

    /** Listens on the mod bus for this registry's {@link RegisterEvent}. */
    public void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        Registry<T> registry = event.getRegistry(registryKey);
        if (registry == null) return;
        entries.forEach((holder, supplier) ->
                ((DeferredHolder<T, T>) holder).bind(Registry.register(registry, holder.getId(), supplier.get())));
    }
}
