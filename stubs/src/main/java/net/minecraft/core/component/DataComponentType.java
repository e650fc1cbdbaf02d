// Stand-in for Minecraft's DataComponentType (host API): only the members the mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import org.jetbrains.annotations.Nullable;

/** A kind of data an item stack can carry; compared by identity. */
public final class DataComponentType<T> {
    private final @Nullable Codec<T> codec;

    private DataComponentType(@Nullable Codec<T> codec) {
        this.codec = codec;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** The save codec, or null for a transient component. */
    public @Nullable Codec<T> codec() {
        return codec;
    }

    public static final class Builder<T> {
        private @Nullable Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(codec);
        }
    }
}
