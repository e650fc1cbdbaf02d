// Stand-in for NeoForge's ModConfig (host API): only the config type the mod registers.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        /** Loaded on both sides, from the game's config folder. */
        COMMON
    }
}
