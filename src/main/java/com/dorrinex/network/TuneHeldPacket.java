/*
 * Applies a tuning edit to the tire item in the player's main or off hand rather than to a placed
 * block. The wire fields mirror TunePacket's, with a hand flag in place of a position. The handler
 * reuses TunePacket's permission check and edit logic.
 */
package com.dorrinex.network;

import com.dorrinex.item.HeldTire;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TuneHeldPacket(boolean mainHand, String section, int action,
        String path, String text) implements CustomPacketPayload {

    public static final Type<TuneHeldPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dorrinex", "tune_held"));

    public static final StreamCodec<FriendlyByteBuf, TuneHeldPacket> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, TuneHeldPacket::mainHand,
                    ByteBufCodecs.stringUtf8(64), TuneHeldPacket::section,
                    ByteBufCodecs.VAR_INT, TuneHeldPacket::action,
                    ByteBufCodecs.stringUtf8(128), TuneHeldPacket::path,
                    ByteBufCodecs.stringUtf8(256), TuneHeldPacket::text,
                    TuneHeldPacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(TuneHeldPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // The boolean picks the hand: true reads the main hand, false the off hand.
            ItemStack stack = player.getItemInHand(packet.mainHand()
                    ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND);
            // The edit is dropped unless the player may tune and the stack in that hand is a
            // tunable tire.
            if (!TunePacket.mayTune(player) || !HeldTire.tunable(stack)) return;
            // The stack is wrapped with the level's registry access so it can act as a Tunable.
            // Any error string from apply is discarded here.
            TunePacket.apply(new HeldTire(stack, player.level().registryAccess()),
                    packet.section(), packet.action(), packet.path(), packet.text());
        });
    }
}
