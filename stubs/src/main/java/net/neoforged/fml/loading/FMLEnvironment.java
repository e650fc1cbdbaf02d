// Stand-in for NeoForge's FMLEnvironment (host API): only the members the mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The stand-in host is the integrated client with its server. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
