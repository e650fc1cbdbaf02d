// Stand-in for NeoForge's DataPackRegistryEvent (host API): only the members the mod calls.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

import org.jetbrains.annotations.Nullable;

public abstract class DataPackRegistryEvent extends Event {

    /** Fired once at start-up; collects the datapack registries the host then loads. */
    public static final class NewRegistry extends DataPackRegistryEvent {
        private final List<RegistryDataLoader.RegistryData<?>> registries = new ArrayList<>();

        /** The network codec only matters when syncing to clients, which this host does not do. */
        public <T> void dataPackRegistry(ResourceKey<Registry<T>> key, Codec<T> codec, @Nullable Codec<T> networkCodec) {
            registries.add(new RegistryDataLoader.RegistryData<>(key, codec));
        }

        public List<RegistryDataLoader.RegistryData<?>> getRegistries() {
            return Collections.unmodifiableList(registries);
        }
    }
}
