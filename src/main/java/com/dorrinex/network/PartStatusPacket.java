/*
 * The server's reply to PartStatusRequestPacket, carrying a position and the status lines for it.
 * On the client the lines go to PartScreens.status under that position, on the game thread.
 */
package com.dorrinex.network;

import com.dorrinex.client.screen.part.PartScreens;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: the status lines for an open part screen. */
public record PartStatusPacket(BlockPos pos, List<Component> lines) implements CustomPacketPayload {
    public static final Type<PartStatusPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dorrinex", "part_status"));

    /**
     * Component serialization needs registry access, so this codec uses RegistryFriendlyByteBuf.
     * list(16) limits the payload to 16 lines, and a longer list cannot be written or read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PartStatusPacket> CODEC = StreamCodec.composite(BlockPos.STREAM_CODEC,
            PartStatusPacket::pos,
            ComponentSerialization.STREAM_CODEC.apply(ByteBufCodecs.list(16)),
            PartStatusPacket::lines,
            PartStatusPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The lines are handed over on the main thread because they update client screen state.
     */
    public static void handle(PartStatusPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> PartScreens.status(packet.pos(), packet.lines()));
    }
}
