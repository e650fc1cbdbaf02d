package com.dorrinex.tune;

import com.dorrinex.registry.SpecOverrides;
import com.dorrinex.registry.SpecRegistries;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * One data-driven spec slot: an owner's "this selection + its overrides" pair.
 *
 * <p>It bundles every piece of that slot: the registry {@link #id}, the
 * {@link #overrides} tag, the selection cycle, the tune {@link Tunable.Section},
 * and the save-data read/write.
 *
 * <p><b>Save-data shape.</b> {@link #write} emits
 * {@code <idTag> = id} and {@code <idTag>Overrides = <tag>} into the owner's
 * compound (omitting the overrides key when empty); {@link #read} restores
 * them.
 *
 * @param <T> the registry/codec object type.
 */
public final class SpecSlot<T> {

    private final String key;
    private final String title;
    private final ResourceKey<Registry<T>> registry;
    private final Codec<T> codec;
    private final List<ResourceKey<T>> builtIn;
    /** Resolves {@code id} to its preset; may be given a {@code null} registry access. */
    private final BiFunction<RegistryAccess, ResourceKey<T>, T> resolver;
    private final String idTag;
    private final String overridesTag;

    private ResourceKey<T> id;
    private CompoundTag overrides = new CompoundTag();
    /** Memo of the effective object (see {@link SpecOverrides.Memo}). */
    private final SpecOverrides.Memo<T> memo = new SpecOverrides.Memo<>();

    public SpecSlot(String key, String title,
                    ResourceKey<Registry<T>> registry, Codec<T> codec,
                    List<ResourceKey<T>> builtIn,
                    BiFunction<RegistryAccess, ResourceKey<T>, T> resolver,
                    String idTag, ResourceKey<T> initial) {
        this.key = key;
        this.title = title;
        this.registry = registry;
        this.codec = codec;
        this.builtIn = builtIn;
        this.resolver = resolver;
        this.idTag = idTag;
        // The delta's save key is derived from the id key, e.g. idTag "engine" gives
        // "engineOverrides", so only one key is ever passed in.
        this.overridesTag = idTag + "Overrides";
        this.id = initial;
    }

    /** The selected registry key. */
    public ResourceKey<T> id() { return id; }

    /** The override delta. */
    public CompoundTag overrides() { return overrides; }

    /**
     * Adopt an override tag so the next resolve reflects it. An equal tag
     * keeps the current instance.
     */
    public void setOverrides(CompoundTag tag) {
        // An equal tag leaves the existing instance in place, so a reload with unchanged contents
        // keeps the same object.
        if (tag.equals(overrides)) return;
        this.overrides = tag;
    }

    /** The raw preset (no overrides). Accepts a null registry access. */
    public T pack(@Nullable RegistryAccess access) { return resolver.apply(access, id); }

    /** The effective object (preset ⊕ overrides), memoized on preset+delta. */
    public T fitted(@Nullable RegistryAccess access) {
        // The preset is resolved again on every call, and the memo receives both it and the
        // current delta.
        return memo.get(codec, pack(access), overrides);
    }

    /** Cycle the selection by {@code step} and drop the now-stale overrides. */
    public ResourceKey<T> cycle(@Nullable RegistryAccess access, int step) {
        this.id = SpecRegistries.cycle(access, registry, id, builtIn, step);
        // The old delta was written against the previous preset, so it is dropped rather than
        // carried onto the new one.
        this.overrides = new CompoundTag();
        return id;
    }

    /**
     * A tune section over the current preset and overrides. Edits replace the
     * overrides and then run {@code changed}; {@code cycle} may be {@code null}.
     */
    public Tunable.Section<T> section(@Nullable RegistryAccess access, Runnable changed,
                                      @Nullable IntConsumer cycle) {
        // The store sink assigns the field directly and only then runs changed, so the callback
        // already sees the new tag.
        return new Tunable.Section<>(key, title, id.location(), codec,
            pack(access), overrides, tag -> { this.overrides = tag; changed.run(); }, cycle);
    }

    /** Write the slot into the owner's save compound: {@code idTag} + {@code idTag+"Overrides"}. */
    public void write(CompoundTag tag) {
        tag.putString(idTag, id.location().toString());
        // An empty delta writes no key at all, and the copy keeps later edits to this slot's tag
        // out of the saved compound.
        if (!overrides.isEmpty()) tag.put(overridesTag, overrides.copy());
    }

    /**
     * Restore the slot: decode the saved id (or fall back to {@code absent.get()}
     * when missing/malformed) and adopt the saved overrides.
     */
    public void read(CompoundTag tag, Supplier<ResourceKey<T>> absent) {
        // A missing key and a string that tryParse rejects both end up as null and take the absent
        // fallback.
        ResourceLocation rl = tag.contains(idTag)
            ? ResourceLocation.tryParse(tag.getString(idTag)) : null;
        this.id = (rl != null) ? ResourceKey.create(registry, rl) : absent.get();
        // When no overrides key was written, getCompound yields an empty tag, so a slot saved
        // without overrides reads back empty.
        setOverrides(tag.getCompound(overridesTag));
    }
}
