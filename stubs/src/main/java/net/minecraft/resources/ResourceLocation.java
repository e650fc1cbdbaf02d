// Stand-in for Minecraft's ResourceLocation (host API): only the members the mod calls.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import org.jetbrains.annotations.Nullable;

/** A {@code namespace:path} id; namespaces allow [a-z0-9_.-], paths also '/'. */
public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(ResourceLocation::read, ResourceLocation::toString);

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            // Throws IllegalArgumentException, where Minecraft throws its
            // ResourceLocationException; tryParse and read here catch the former.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in resource location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    /** Parses {@code ns:path}, or {@code path} in the {@code minecraft} namespace; throws when invalid. */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? fromNamespaceAndPath("minecraft", id)
                : fromNamespaceAndPath(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    @Nullable
    public static ResourceLocation tryParse(String id) {
        try {
            return parse(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static DataResult<ResourceLocation> read(String id) {
        try {
            return DataResult.success(parse(id));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Not a valid resource location: " + id + " " + e.getMessage());
        }
    }

    private static boolean valid(String s, boolean path) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || (path && c == '/');
            if (!ok) return false;
        }
        return true;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && namespace.equals(r.namespace) && path.equals(r.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    /** Orders by path, then namespace. */
    @Override
    public int compareTo(ResourceLocation other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }
}
