package com.dorrinex.tune;

import com.dorrinex.registry.SpecOverrides;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The contract that puts an object on the tune surface: it exposes its
 * tunable sections.
 */
public interface Tunable {

  /** The tunable sections this object exposes, in display order. */
  List<Section<?>> tuneSections();

  /** Look up one section by key, or null when this object doesn't expose it. */
  @Nullable
  default Section<?> tuneSection(String key) {
    // This is a linear scan in display order, so with duplicate keys the first section wins.
    for (Section<?> s : tuneSections())
      if (s.key().equals(key)) return s;
    return null;
  }

  /**
   * A typed tune section for one spec object. Carries the override tag by value and routes
   * apply/clear through a single {@code store} sink.
   *
   * @param key section key
   * @param title heading / chooser label
   * @param specId the selected spec id
   * @param codec the codec of the spec object
   * @param pack the raw preset (no overrides)
   * @param overrides the current override tag
   * @param store receives the replacement override tag
   * @param cycle the section's cycle action, or {@code null}
   */
  record Section<T>(
      String key,
      String title,
      ResourceLocation specId,
      Codec<T> codec,
      T pack,
      CompoundTag overrides,
      Consumer<CompoundTag> store,
      @Nullable IntConsumer cycle) {

    /** Dry-run: the would-be override tag, without applying it. */
    public DataResult<CompoundTag> check(String path, String raw) {
      // This builds a candidate tag from the captured preset and overrides, and nothing is stored
      // here.
      return SpecOverrides.set(codec, pack, overrides, path, raw);
    }

    /**
     * Set one value. Returns the rejection reason, or {@code null} on success.
     */
    @Nullable
    public String set(String path, String raw) {
      // The record's overrides field does not change after store, so successive edits through one
      // instance each start from that same captured tag.
      DataResult<CompoundTag> result = check(path, raw);
      // On error store is never called, so the slot's overrides stay as they were.
      if (result.error().isPresent()) return result.error().get().message();
      // This is reached only when no error is present, so getOrThrow returns the result here.
      store.accept(result.getOrThrow());
      return null;
    }

    /** Reset one value to the spec preset by dropping its override. */
    public void clear(String path) { store.accept(SpecOverrides.clear(overrides, path)); }

    @Nullable
    public IntConsumer cycle() {
      return cycle;
    }
  }
}
