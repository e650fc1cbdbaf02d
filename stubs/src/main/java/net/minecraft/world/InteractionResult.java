// Stand-in for Minecraft's InteractionResult (host API): only the members the stand-ins use.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
