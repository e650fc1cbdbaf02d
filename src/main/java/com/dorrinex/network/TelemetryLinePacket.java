/*
 * Streams a telemetry recording from server to client, one line per packet, tagged by kind: 0 the
 * header, 1 a data or tail line, 2 the end marker. Each packet is handed to TelemetryFile.line on
 * the client's main thread.
 */
package com.dorrinex.network;

import com.dorrinex.client.TelemetryFile;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: one line of a telemetry recording; kind 0 the header, 1 a data or tail line, 2 the end marker. */
public record TelemetryLinePacket(int kind, String line) implements CustomPacketPayload {
    public static final Type<TelemetryLinePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dorrinex", "telemetry_line"));

    /**
     * A line may hold at most 65536 characters (1 << 16); a longer line fails to encode or decode
     * rather than being cut short.
     */
    public static final StreamCodec<FriendlyByteBuf, TelemetryLinePacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TelemetryLinePacket::kind,
            ByteBufCodecs.stringUtf8(1 << 16), TelemetryLinePacket::line,
            TelemetryLinePacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TelemetryLinePacket packet, IPayloadContext context) {
        // Queued onto the main thread, not run on the network thread that decoded the packet.
        context.enqueueWork(() -> TelemetryFile.line(packet.kind(), packet.line()));
    }
}
