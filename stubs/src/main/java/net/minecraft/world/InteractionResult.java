// Stand-in for Minecraft's InteractionResult (host API): only the members the mod and the stand-ins use.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS;

    /** SUCCESS on the client, CONSUME on the server. */
    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
