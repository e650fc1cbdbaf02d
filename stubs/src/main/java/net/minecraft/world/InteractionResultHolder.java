// Stand-in for Minecraft's InteractionResultHolder (host API): only the members the mod calls.
package net.minecraft.world;

public final class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> success(T object) {
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, object);
    }

    public static <T> InteractionResultHolder<T> consume(T object) {
        return new InteractionResultHolder<>(InteractionResult.CONSUME, object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }

    /** SUCCESS on the client, CONSUME on the server. */
    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean isClientSide) {
        return isClientSide ? success(object) : consume(object);
    }

    public InteractionResult getResult() {
        return result;
    }

    public T getObject() {
        return object;
    }
}
