// Stand-in for NeoForge's ModContainer (host API): only the members the mod calls.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** One loaded mod, as handed to its constructor. */
public class ModContainer {

    /**
     * The host loads (or writes) the spec's file under the config folder. This host has no files:
     * each value keeps the default its spec holds in memory.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
    }
}
