/*
 * Sends one key binding for a steering wheel control from client to server. The record travels as
 * a block position and two VarInts. On the server, handle queues its work on the main thread and
 * applies the binding through setKeyCode only when all of its checks pass; otherwise it drops the
 * packet without a reply.
 */
package com.dorrinex.network;

import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.menu.PartMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: bind a code (a GLFW key, a mouse or a gamepad code; -1 clears) to one control,
 * by ordinal, of the steering wheel at a position.
 */
public record SetSteeringKeyPacket(BlockPos pos, int control, int keyCode) implements CustomPacketPayload {
    public static final Type<SetSteeringKeyPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dorrinex", "set_steering_key"));

    /**
     * A VarInt keeps small codes short, and it still carries the clearing code -1, which as a
     * negative number takes five bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, SetSteeringKeyPacket> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SetSteeringKeyPacket::pos,
            ByteBufCodecs.VAR_INT, SetSteeringKeyPacket::control,
            ByteBufCodecs.VAR_INT, SetSteeringKeyPacket::keyCode,
            SetSteeringKeyPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetSteeringKeyPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The checks run in order: the ordinal must lie in 0 to CONTROLS.length - 1 (an
            // ordinal equal to CONTROLS.length is rejected), the sender must be within reach of
            // the position, and the block entity there must be a steering wheel. Any key code,
            // including -1, then goes straight to setKeyCode.
            if (packet.control() >= 0 && packet.control() < SteeringWheelBlockEntity.CONTROLS.length
                    && PartMenus.inReach(context.player(), packet.pos())
                    && context.player().level().getBlockEntity(packet.pos()) instanceof SteeringWheelBlockEntity wheel)
                wheel.setKeyCode(packet.control(), packet.keyCode());
        });
    }
}
