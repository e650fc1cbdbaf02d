/*
 * The payload PartMenus.openPartScreen sends to open a part screen on the client. The codec writes
 * the position, then the PartKind ordinal as a VarInt, then the tune flag. The reader must keep
 * this order and the same enum order. The handler hands the opening to PartScreens on the game
 * thread.
 */
package com.dorrinex.network;

import com.dorrinex.client.screen.part.PartScreens;
import com.dorrinex.menu.PartKind;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: open the part screen for a panel block entity. */
public record OpenPartScreenPacket(BlockPos pos, PartKind kind, boolean canTune) implements CustomPacketPayload {
    public static final Type<OpenPartScreenPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dorrinex", "open_part_screen"));

    /**
     * The values array is cached once so that decoding does not build a new array for each packet.
     */
    private static final PartKind[] KINDS = PartKind.values();

    /**
     * floorMod wraps any incoming number onto a valid kind instead of throwing. With three kinds,
     * 4 decodes to SUSPENSION and -1 to STEERING_WHEEL.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenPartScreenPacket> CODEC = StreamCodec.composite(BlockPos.STREAM_CODEC,
            OpenPartScreenPacket::pos,
            ByteBufCodecs.VAR_INT.map(i -> KINDS[Math.floorMod(i, KINDS.length)], Enum::ordinal),
            OpenPartScreenPacket::kind,
            ByteBufCodecs.BOOL,
            OpenPartScreenPacket::canTune,
            OpenPartScreenPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork moves the screen opening off the network thread onto the main thread.
     */
    public static void handle(OpenPartScreenPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> PartScreens.open(packet.pos(), packet.kind(), packet.canTune()));
    }
}
