// Stand-in for Minecraft's RegistryDataLoader (host API): loads datapack registries from JSON files.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;

public final class RegistryDataLoader {

    private RegistryDataLoader() {
    }

    /** A datapack registry: its key and the codec of its entries. */
    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec) {
    }

    /**
     * Loads each registry from {@code <root>/data/<namespace>/<registry dir>/<path>.json} in every
     * root, where the registry dir is the registry's path, prefixed by its namespace unless that is
     * {@code minecraft}. An entry that fails to parse or decode fails the whole load.
     */
    public static RegistryAccess load(List<Path> roots, List<RegistryData<?>> registries) {
        List<Registry<?>> loaded = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (RegistryData<?> data : registries) {
            loaded.add(loadRegistry(roots, data, errors));
        }
        if (!errors.isEmpty()) {
            throw new IllegalStateException("Failed to load registries:\n" + String.join("\n", errors));
        }
        return new RegistryAccess.ImmutableRegistryAccess(loaded);
    }

    private static <T> Registry<T> loadRegistry(List<Path> roots, RegistryData<T> data, List<String> errors) {
        MappedRegistry<T> registry = new MappedRegistry<>(data.key());
        ResourceLocation id = data.key().location();
        String dir = id.getNamespace().equals("minecraft") ? id.getPath() : id.getNamespace() + "/" + id.getPath();
        for (Path root : roots) {
            Path dataDir = root.resolve("data");
            if (!Files.isDirectory(dataDir)) continue;
            try (Stream<Path> namespaces = Files.list(dataDir)) {
                for (Path ns : namespaces.sorted().toList()) {
                    Path base = ns.resolve(dir);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> files = Files.walk(base)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            String rel = base.relativize(file).toString().replace('\\', '/');
                            ResourceLocation entry = ResourceLocation.fromNamespaceAndPath(
                                    ns.getFileName().toString(), rel.substring(0, rel.length() - 5));
                            try (Reader reader = Files.newBufferedReader(file)) {
                                JsonElement json = JsonParser.parseReader(reader);
                                // Entries are decoded with plain JsonOps, where Minecraft decodes
                                // them with registry-aware ops.
                                data.elementCodec().parse(JsonOps.INSTANCE, json)
                                        .resultOrPartial(err -> errors.add(entry + ": " + err))
                                        .ifPresent(value -> registry.register(ResourceKey.create(data.key(), entry), value));
                            } catch (RuntimeException e) {
                                errors.add(entry + ": " + e.getMessage());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return registry;
    }
}
