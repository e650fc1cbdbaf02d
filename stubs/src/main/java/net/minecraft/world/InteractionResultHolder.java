// Stand-in for Minecraft's InteractionResultHolder (host API): only the members the mod calls.
package net.minecraft.world;

/** What using an item gave back; nothing in this host reads it, so it keeps neither the result nor the item. */
public final class InteractionResultHolder<T> {

    private InteractionResultHolder() {
    }

    public static <T> InteractionResultHolder<T> success(T object) {
        return new InteractionResultHolder<>();
    }

    public static <T> InteractionResultHolder<T> consume(T object) {
        return new InteractionResultHolder<>();
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>();
    }

    /** SUCCESS on the client, CONSUME on the server. */
    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean isClientSide) {
        return isClientSide ? success(object) : consume(object);
    }
}
