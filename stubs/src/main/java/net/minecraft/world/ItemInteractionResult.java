// Stand-in for Minecraft's ItemInteractionResult (host API): the outcome of using an item on a block.
package net.minecraft.world;

public enum ItemInteractionResult {
    SUCCESS,
    CONSUME,
    PASS_TO_DEFAULT_BLOCK_INTERACTION;

    /** SUCCESS on the client, CONSUME on the server. */
    public static ItemInteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }

    public InteractionResult result() {
        return switch (this) {
            case SUCCESS -> InteractionResult.SUCCESS;
            case CONSUME -> InteractionResult.CONSUME;
            default -> InteractionResult.PASS;
        };
    }
}
