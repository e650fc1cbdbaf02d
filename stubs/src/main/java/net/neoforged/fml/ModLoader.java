// Stand-in for NeoForge's mod loading (FML, host internals): constructs a mod and fires its start-up events, and loads the mods' data.
package net.neoforged.fml;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The host's part of starting mods: what NeoForge does before a world opens, with no files but the classpath. */
public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModLoader.class);
    private static final Map<Class<?>, Object> LOADED = new HashMap<>();
    private static final List<RegistryDataLoader.RegistryData<?>> DATA_PACK_REGISTRIES = new ArrayList<>();
    /** Registered by the host's bootstrap before any mod loads: the stand-ins' vanilla blocks and fluids. */
    private static final List<Object> BOOTSTRAP = List.of(Blocks.AIR, Fluids.EMPTY);

    private ModLoader() {
    }

    /**
     * Constructs the {@link Mod} class with a fresh mod bus and container, then posts on that bus a
     * {@link RegisterEvent} for each built-in registry (data components, blocks and items first, then
     * the rest), {@link RegisterPayloadHandlersEvent}, {@link RegisterGuiLayersEvent} and
     * {@link RegisterMenuScreensEvent} (the host is the integrated client) and {@link DataPackRegistryEvent.NewRegistry}.
     * A mod is loaded once per run; later calls return the same instance.
     */
    public static synchronized <T> T load(Class<T> modClass) {
        Object loaded = LOADED.get(modClass);
        if (loaded != null) return modClass.cast(loaded);
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClass + " is not a @Mod class");
        IEventBus modBus = new EventBus();
        T mod;
        try {
            mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass, e);
        }
        LOADED.put(modClass, mod);
        for (Registry<?> registry : builtInRegistries()) modBus.post(new RegisterEvent(registry.key(), registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterGuiLayersEvent(Minecraft.getInstance().gui.layers));
        modBus.post(new RegisterMenuScreensEvent());
        DATA_PACK_REGISTRIES.addAll(modBus.post(new DataPackRegistryEvent.NewRegistry()).getRegistries());
        return mod;
    }

    private static List<Registry<?>> builtInRegistries() {
        List<Registry<?>> first = List.of(BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM);
        List<Registry<?>> all = new ArrayList<>(first);
        for (Field field : BuiltInRegistries.class.getFields()) {
            try {
                if (field.get(null) instanceof Registry<?> registry && !all.contains(registry)) all.add(registry);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return all;
    }

    /**
     * What the host does when a world's data loads: the datapack registries the loaded mods asked for,
     * read from {@code data/<namespace>/<registry namespace>/<registry path>/*.json} on the classpath
     * ({@link RegistryDataLoader}); the block and fluid tags from
     * {@code data/<namespace>/tags/block|fluid/**.json} bound into {@link BuiltInRegistries#BLOCK} and
     * {@link BuiltInRegistries#FLUID}; then
     * {@link TagsUpdatedEvent} on the game bus. Returns the loaded registries.
     */
    public static RegistryAccess loadData() {
        List<Path> roots = classpathRoots();
        RegistryAccess access = RegistryDataLoader.load(roots, List.copyOf(DATA_PACK_REGISTRIES));
        bindTags(roots, BuiltInRegistries.BLOCK, "block");
        bindTags(roots, BuiltInRegistries.FLUID, "fluid");
        NeoForge.EVENT_BUS.post(new TagsUpdatedEvent());
        return access;
    }

    /** Each classpath root holding a {@code data} folder. */
    private static List<Path> classpathRoots() {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        // already open: Path.of finds it
                    }
                }
                roots.add(Path.of(uri).getParent());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /**
     * Entries are ids, or {@code {"id": ..., "required": false}} for one that may be absent. A tag
     * naming a required entry that is not registered fails to load, as in the host.
     */
    private static <T> void bindTags(List<Path> roots, Registry<T> registry, String folder) {
        Map<TagKey<T>, List<T>> tags = new LinkedHashMap<>();
        for (Path root : roots) {
            try (Stream<Path> namespaces = Files.list(root.resolve("data"))) {
                for (Path ns : namespaces.sorted().toList()) {
                    Path dir = ns.resolve("tags/" + folder);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                            String rel = dir.relativize(file).toString().replace('\\', '/');
                            TagKey<T> tag = TagKey.create(registry.key(), ResourceLocation.fromNamespaceAndPath(
                                    ns.getFileName().toString().replace("/", ""), rel.substring(0, rel.length() - 5)));
                            List<T> values = readTag(file, registry, tag);
                            if (values != null) tags.computeIfAbsent(tag, k -> new ArrayList<>()).addAll(values);
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        ((MappedRegistry<T>) registry).bindTags(tags);
    }

    private static <T> List<T> readTag(Path file, Registry<T> registry, TagKey<T> tag) throws IOException {
        List<T> values = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        try (Reader reader = Files.newBufferedReader(file)) {
            for (JsonElement entry : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                JsonObject object = entry.isJsonObject() ? entry.getAsJsonObject() : null;
                String id = object != null ? object.get("id").getAsString() : entry.getAsString();
                T value = registry.get(ResourceLocation.parse(id));
                if (value != null) values.add(value);
                else if (object == null || !object.has("required") || object.get("required").getAsBoolean()) missing.add(id);
            }
        }
        if (missing.isEmpty()) return values;
        LOGGER.error("Couldn't load tag {} as it is missing following references: {}", tag.location(), missing);
        return null;
    }
}
