/*
 * The payload TireItem.use sends so the client opens the tune screen for the tyre in one hand. It
 * holds two booleans: which hand, and whether tuning is allowed. The handler turns the first back
 * into an InteractionHand and calls TireScreenOpener on the main thread.
 */
package com.dorrinex.network;

import com.dorrinex.client.screen.TireScreenOpener;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Server → client: open the tune screen for the tyre in the player's hand. */
public record OpenTuneHeldPacket(boolean mainHand, boolean canTune) implements CustomPacketPayload {
    public static final Type<OpenTuneHeldPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dorrinex", "open_tune_held"));

    /**
     * The fields are written and read in this order, mainHand first and then canTune.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenTuneHeldPacket> CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, OpenTuneHeldPacket::mainHand,
            ByteBufCodecs.BOOL, OpenTuneHeldPacket::canTune,
            OpenTuneHeldPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * false stands for the off hand, since the packet only carries true for the main hand.
     */
    public static void handle(OpenTuneHeldPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> TireScreenOpener.open(packet.mainHand() ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND, packet.canTune()));
    }
}
