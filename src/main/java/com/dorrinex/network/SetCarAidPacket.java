/*
 * A client request to toggle one aid on the steering wheel at a position. The codec writes the
 * position, then the aid's ordinal as a VarInt. The server handler toggles the aid only when the
 * position is within the sender's reach and holds a SteeringWheelBlockEntity.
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

/** Client → server: toggle one aid on the steering wheel at a position. */
public record SetCarAidPacket(BlockPos pos, SteeringWheelBlockEntity.Aid aid) implements CustomPacketPayload {
    public static final Type<SetCarAidPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dorrinex", "set_car_aid"));

    /**
     * The aid values are cached once for decoding, so the ordinal order must match on both sides.
     */
    private static final SteeringWheelBlockEntity.Aid[] AIDS = SteeringWheelBlockEntity.Aid.values();

    public static final StreamCodec<FriendlyByteBuf, SetCarAidPacket> CODEC = StreamCodec.composite(BlockPos.STREAM_CODEC,
            SetCarAidPacket::pos,
            ByteBufCodecs.VAR_INT.map(i -> AIDS[Math.floorMod(i, AIDS.length)], Enum::ordinal),
            SetCarAidPacket::aid,
            SetCarAidPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(SetCarAidPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The reach check comes first, so a position that is not loaded or is too far away is
            // never looked up. Any other block entity is ignored.
            if (PartMenus.inReach(context.player(), packet.pos())
                    && context.player().level().getBlockEntity(packet.pos()) instanceof SteeringWheelBlockEntity wheel)
                wheel.toggle(packet.aid());
        });
    }
}
