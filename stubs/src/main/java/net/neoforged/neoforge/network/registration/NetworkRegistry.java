// Stand-in for NeoForge's NetworkRegistry (host internals): the registered payloads and their delivery.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private NetworkRegistry() {}

    private static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();

    /**
     * A second registration of the same id in the same direction replaces the first here, where
     * NeoForge rejects a duplicate payload id.
     */
    static <T extends CustomPacketPayload> void register(boolean toServer, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        (toServer ? TO_SERVER : TO_CLIENT).put(type.id(), new Entry<>(codec, handler));
    }

    /**
     * Writes the payload with its registered codec, reads it back and hands the copy to its handler
     * with {@code receiver} as the context's player.
     *
     * @throws IllegalStateException when the payload's type is not registered for that direction
     */
    public static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        Entry<?> entry = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (entry == null)
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the "
                    + (toServer ? "server" : "client"));
        entry.deliver(payload, receiver);
    }

    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buf, (T) payload);
            T copy = codec.decode(buf);
            if (buf.isReadable())
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            // The handler runs inside the sender's call, before sendToServer or sendToPlayer
            // returns, unlike NeoForge, which handles it only once the packet arrives.
            handler.handle(copy, new Context(receiver));
        }
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // A task that throws here throws out through deliver to the sender, where NeoForge
            // would complete the returned future exceptionally.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
