/*
 * A client request for a part block entity's status lines. On the game thread the server checks
 * that the sender is a ServerPlayer, that the position is loaded and within reach, and that a
 * PartPanel stands there. Only then does it answer with a PartStatusPacket for the same position.
 * If any check fails, nothing is sent back.
 */
package com.dorrinex.network;

import com.dorrinex.menu.PartMenus;
import com.dorrinex.menu.PartPanel;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: ask for the status lines of the part screen's block entity. */
public record PartStatusRequestPacket(BlockPos pos) implements CustomPacketPayload {
    public static final Type<PartStatusRequestPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dorrinex", "part_status_request"));

    public static final StreamCodec<FriendlyByteBuf, PartStatusRequestPacket> CODEC = StreamCodec.composite(BlockPos.STREAM_CODEC,
            PartStatusRequestPacket::pos,
            PartStatusRequestPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(PartStatusRequestPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The reach check runs before the block entity is looked up, and PartMenus.inReach
            // also refuses unloaded positions.
            if (!(context.player() instanceof ServerPlayer player) || !PartMenus.inReach(player, packet.pos())) return;
            if (!(player.level().getBlockEntity(packet.pos()) instanceof PartPanel part)) return;
            // The status lines are worked out fresh on the server for each request and sent back
            // only to the player who asked.
            PacketDistributor.sendToPlayer(player, new PartStatusPacket(packet.pos(), part.statusLines()));
        });
    }
}
