// Stand-in for Minecraft's MutableComponent (host API): only the members the mod calls.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/** Either literal {@code text} or a translation {@code key} with {@code args}; then the appended siblings. */
public final class MutableComponent implements Component {
    @Nullable final String text;
    @Nullable final String key;
    final Object[] args;
    final List<Component> siblings = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** The text as the player reads it: translated through the en_us language files, with args filled in. */
    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            sb.append(text);
        } else {
            // Translations come from every en_us file on the classpath, whatever language is
            // chosen, and String.format fills them, so it takes placeholders such as %d that
            // Minecraft's own parser, which knows only %s, %1$s and %%, rejects; a format that
            // fails prints raw here as in Minecraft.
            String format = Lang.TABLE.getOrDefault(key, key);
            Object[] strings = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
            try {
                sb.append(String.format(Locale.ROOT, format, strings));
            } catch (IllegalFormatException e) {
                sb.append(format);
            }
        }
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // No style is kept or compared here, unlike Minecraft's MutableComponent, whose equality
        // also checks the style.
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), siblings);
    }

    /** The language table: every {@code assets/<namespace>/lang/en_us.json} on the classpath, read once. */
    private static final class Lang {
        static final Map<String, String> TABLE = load();

        private static Map<String, String> load() {
            Map<String, String> table = new HashMap<>();
            try {
                for (URL url : Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                    URI uri = url.toURI();
                    if (uri.getScheme().equals("jar")) {
                        try {
                            FileSystems.newFileSystem(uri, Map.of());
                        } catch (FileSystemAlreadyExistsException e) {
                            // already open: Path.of finds it
                        }
                    }
                    try (Stream<Path> namespaces = Files.list(Path.of(uri))) {
                        for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                            try (Reader reader = Files.newBufferedReader(file)) {
                                JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                                        .forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            return table;
        }
    }
}
