// Stand-in for NeoForge's DeferredHolder (host API): only the members the mod calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** A registry entry known by id before it is registered; {@link #get()} works once it is. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private @Nullable T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Trying to access unbound value: " + key);
        return value;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    void bind(T value) {
        this.value = value;
    }
}
