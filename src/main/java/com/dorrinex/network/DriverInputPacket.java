package com.dorrinex.network;

import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.menu.PartMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server, each client tick while driving: the driver's value (0..1) of every control of
 * the steering wheel at a position, in {@link SteeringWheelBlockEntity#CONTROLS} order. With
 * {@code driving} false the driver lets go of the wheel (the values are then all 0).
 */
public record DriverInputPacket(BlockPos pos, boolean driving, float[] inputs) implements CustomPacketPayload {
    public static final Type<DriverInputPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dorrinex", "driver_input"));

    public static final StreamCodec<FriendlyByteBuf, DriverInputPacket> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBlockPos(p.pos);
                buf.writeBoolean(p.driving);
                for (float f : p.inputs) buf.writeFloat(f);
            },
            buf -> {
                final BlockPos pos = buf.readBlockPos();
                final boolean driving = buf.readBoolean();
                final float[] inputs = new float[SteeringWheelBlockEntity.CONTROLS.length];
                for (int i = 0; i < inputs.length; i++) inputs[i] = buf.readFloat();
                return new DriverInputPacket(pos, driving, inputs);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The sender drives the steering wheel at the position in their own level, if it is loaded and
     * they can reach it or drive it already (the car carries its driver along): their values become
     * its inputs. Only its driver lets go of it.
     */
    public static void handle(DriverInputPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!context.player().level().isLoaded(packet.pos())
                    || !(context.player().level().getBlockEntity(packet.pos()) instanceof SteeringWheelBlockEntity wheel)) return;
            if (packet.driving()) {
                if (!context.player().getUUID().equals(wheel.getDriver()) && !PartMenus.inReach(context.player(), packet.pos())) return;
                wheel.setDriver(context.player().getUUID());
            } else if (context.player().getUUID().equals(wheel.getDriver())) {
                wheel.setDriver(null);
            } else {
                return;
            }
            wheel.setDriverInput(packet.inputs());
        });
    }
}
