/*
 * Edits one tuning section of a placed part, either from a packet or from direct calls to the
 * static apply methods. The handler queues its work on the main thread. It checks tuning rights
 * and reach, then passes the packet's fields to apply, which looks up the section by key and runs
 * a set, clear or cycle action. apply reports problems as a returned string instead of throwing,
 * and returns null on success.
 */
package com.dorrinex.network;

import com.dorrinex.Config;
import com.dorrinex.menu.PartMenus;
import com.dorrinex.tune.Tunable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;

public record TunePacket(BlockPos pos, String section, int action,
        String path, String text) implements CustomPacketPayload {

    /**
     * Action codes read by apply. Any other value gives a "no action" message.
     */
    public static final int SET = 0;

    public static final int CLEAR = 1;

    public static final int CYCLE = 2;

    public static final Type<TunePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("dorrinex", "tune"));

    /**
     * The strings are capped at 64, 128 and 256 characters when encoded. The order of the fields
     * is the order on the wire.
     */
    public static final StreamCodec<FriendlyByteBuf, TunePacket> CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, TunePacket::pos,
                    ByteBufCodecs.stringUtf8(64), TunePacket::section,
                    ByteBufCodecs.VAR_INT, TunePacket::action,
                    ByteBufCodecs.stringUtf8(128), TunePacket::path,
                    ByteBufCodecs.stringUtf8(256), TunePacket::text,
                    TunePacket::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The config switch opens tuning to every player. Without it, the player needs permission
     * level 2 or higher.
     */
    public static boolean mayTune(Player player) {
        return Config.ALLOW_PLAYER_TUNING.getAsBoolean() || player.hasPermissions(2);
    }

    public static void handle(TunePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!mayTune(player) || !PartMenus.inReach(player, packet.pos())) return;
            // Only a Tunable block entity is edited. Here the error message is thrown away.
            if (player.level().getBlockEntity(packet.pos()) instanceof Tunable part) apply(part, packet);
        });
    }

    /**
     * Unpacks the packet's fields into the five-argument form.
     */
    @Nullable
    public static String apply(Tunable part, TunePacket packet) {
        return apply(part, packet.section(), packet.action(), packet.path(), packet.text());
    }

    /** Returns an error message, or null on success. */
    @Nullable
    public static String apply(Tunable part, String sectionKey, int action, String path, String text) {
        // An unknown section key gives an error message instead of a null dereference.
        Tunable.Section<?> section = part.tuneSection(sectionKey);
        if (section == null) return "no section " + sectionKey;
        switch (action) {
            case SET -> {
                // SET passes on the section's own result, so a parse failure in set reaches the
                // caller as a message.
                return section.set(path, text);
            }
            // CLEAR has no result of its own and falls through to the success return of null.
            case CLEAR -> section.clear(path);
            case CYCLE -> {
                if (section.cycle() == null) return sectionKey + " has nothing to cycle";
                // The direction comes only from the text's first character. For example, "-" or
                // "-3" steps by -1, while "+", "2" or "" steps by +1.
                section.cycle().accept(text.startsWith("-") ? -1 : 1);
            }
            default -> {
                return "no action " + action;
            }
        }
        return null;
    }
}
