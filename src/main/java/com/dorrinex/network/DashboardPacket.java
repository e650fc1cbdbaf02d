/*
 * Carries one Dashboard sample from server to client as a single custom payload. The codec turns
 * the sample into an NBT compound through Dashboard's write on the way out and rebuilds it with
 * Dashboard::read on the way in. The handle method then passes the decoded sample to
 * DashboardOverlay.show.
 */
package com.dorrinex.network;

import com.dorrinex.client.DashboardOverlay;
import com.dorrinex.telemetry.Dashboard;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: the cockpit overlay's latest sample, for the driver. */
public record DashboardPacket(Dashboard dashboard) implements CustomPacketPayload {
    public static final Type<DashboardPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dorrinex", "dashboard"));

    public static final StreamCodec<FriendlyByteBuf, DashboardPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG.map(Dashboard::read, d -> {
                // A fresh compound for each encode, so no tag is shared between packets.
                final CompoundTag tag = new CompoundTag();
                d.write(tag);
                return tag;
            }), DashboardPacket::dashboard,
            DashboardPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(DashboardPacket packet, IPayloadContext context) {
        // The overlay update is queued onto the client's main thread instead of running on the
        // network thread that decoded the packet.
        context.enqueueWork(() -> DashboardOverlay.show(packet.dashboard()));
    }
}
