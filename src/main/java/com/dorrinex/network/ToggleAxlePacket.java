/*
 * Carries a client request to flip one axle setting on a suspension block, sent as a block
 * position and an integer setting code. The handler queues its work on the main thread, checks
 * that the player is in reach, and then calls one toggle method chosen by the code.
 */
package com.dorrinex.network;

import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.menu.PartMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleAxlePacket(BlockPos pos, int setting) implements CustomPacketPayload {

    /**
     * Setting codes for the packet's int. The handler matches only these three values, so any
     * other integer does nothing.
     */
    public static final int END = 0;

    public static final int STEERING = 1;

    public static final int DRIVEN = 2;

    public static final Type<ToggleAxlePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dorrinex", "toggle_axle"));

    /**
     * Field order here fixes the wire order: position first, then the setting as a variable-length
     * int.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleAxlePacket> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ToggleAxlePacket::pos,
                    ByteBufCodecs.VAR_INT, ToggleAxlePacket::setting,
                    ToggleAxlePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleAxlePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!PartMenus.inReach(context.player(), packet.pos())) return;
            // If the block entity at the position is anything but a suspension, the request ends
            // without effect.
            if (!(context.player().level().getBlockEntity(packet.pos()) instanceof SuspensionBlockEntity susp)) return;
            switch (packet.setting()) {
                case END -> susp.toggleAxleEnd();
                case STEERING -> susp.toggleSteering();
                case DRIVEN -> {
                    // changing the driven axle needs tuning rights
                    if (TunePacket.mayTune(context.player())) susp.toggleDriven();
                }
            }
        });
    }
}
