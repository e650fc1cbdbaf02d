/*
 * A client request to open the menu of the part block entity at a position, carrying only that
 * BlockPos. The server handler runs on the game thread and passes sender and position to
 * PartMenus.openWireless. That method checks reach and picks the menu from the kind of block
 * entity.
 */
package com.dorrinex.network;

import com.dorrinex.menu.PartMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: open the menu of the part block entity at a position. */
public record OpenWirelessPacket(BlockPos pos) implements CustomPacketPayload {
    public static final Type<OpenWirelessPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dorrinex", "open_wireless"));

    public static final StreamCodec<FriendlyByteBuf, OpenWirelessPacket> CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, OpenWirelessPacket::pos, OpenWirelessPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenWirelessPacket packet, IPayloadContext context) {
        // The work is queued because opening a menu needs the game thread.
        context.enqueueWork(() -> {
            // Only a ServerPlayer can be sent a menu, so any other sender is ignored.
            if (context.player() instanceof ServerPlayer player)
                PartMenus.openWireless(player, packet.pos());
        });
    }
}
