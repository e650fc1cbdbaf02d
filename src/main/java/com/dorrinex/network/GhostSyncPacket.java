/*
 * Carries a best-lap ghost from server to client: a flat float array of positions plus lap timing,
 * a name and a playing flag. The codec writes the array length as a VarInt ahead of the floats so
 * the reader can size its array. Every other field follows in record order, and the reader must
 * take them in that same order.
 */
package com.dorrinex.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: the best-lap ghost ({@code x,y,z} per sample) and whether it is playing. */
public record GhostSyncPacket(float[] samples, long lapTicks, int sampleTicks, long startGameTime,
        String name, boolean playing) implements CustomPacketPayload {
    public static final Type<GhostSyncPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dorrinex", "ghost_sync"));

    public static final StreamCodec<FriendlyByteBuf, GhostSyncPacket> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.samples.length);
                for (float f : p.samples) buf.writeFloat(f);
                buf.writeLong(p.lapTicks);
                buf.writeVarInt(p.sampleTicks);
                buf.writeLong(p.startGameTime);
                buf.writeUtf(p.name);
                buf.writeBoolean(p.playing);
            },
            buf -> {
                // The length prefix counts floats, not samples: with x, y and z per sample, 40
                // samples travel as a length of 120.
                float[] samples = new float[buf.readVarInt()];
                for (int i = 0; i < samples.length; i++) samples[i] = buf.readFloat();
                // Java evaluates constructor arguments left to right, which reads lapTicks,
                // sampleTicks, startGameTime, name and playing in the order the writer put them.
                return new GhostSyncPacket(samples, buf.readLong(), buf.readVarInt(), buf.readLong(),
                        buf.readUtf(), buf.readBoolean());
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
