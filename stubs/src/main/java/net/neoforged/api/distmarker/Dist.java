// Stand-in for NeoForge's Dist (host API): only the members the mod calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
