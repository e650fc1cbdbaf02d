// Stand-in for NeoForge's PayloadRegistrar (host API): only the members the mod calls.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers play payloads with their codec and handler, for one direction each. */
public final class PayloadRegistrar {
    /** The version is not checked: the stand-in client and server are the same build. */
    public PayloadRegistrar(String version) {}

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(true, type, codec, handler);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(false, type, codec, handler);
        return this;
    }
}
