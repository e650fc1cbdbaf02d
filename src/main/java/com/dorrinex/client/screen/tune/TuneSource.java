package com.dorrinex.client.screen.tune;

import com.dorrinex.item.HeldTire;
import com.dorrinex.network.TuneHeldPacket;
import com.dorrinex.network.TunePacket;
import com.dorrinex.tune.Tunable;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Where a {@link Tunable} part's live state is read and where its edits go:
 * either a placed block entity or the tyre held in a hand. This lets one
 * screen serve both.
 *
 * Reads are fresh on each call, since the part may change while the screen
 * is open.
 */
public interface TuneSource {

    /** The part's current sections, or {@code null} once it can no longer be tuned. */
    @Nullable
    List<Tunable.Section<?>> sections();

    /**
     * Sends one edit: an {@code action} (0 set, 1 remove, 2 step the spec)
     * against {@code path} with the given {@code value}.
     */
    void send(String section, int action, String path, String value);

    /**
     * Reads the block entity at pos from the client level on each call. This returns null, which
     * closes the screen, when there is no level or the block there is no longer Tunable.
     */
    static TuneSource block(BlockPos pos) {
        return new TuneSource() {
            @Override
            @Nullable
            public List<Tunable.Section<?>> sections() {
                ClientLevel level = Minecraft.getInstance().level;
                return level != null && level.getBlockEntity(pos) instanceof Tunable part
                        ? part.tuneSections() : null;
            }

            @Override
            public void send(String section, int action, String path, String value) {
                // The screen only shows the result once sections() returns the changed state.
                PacketDistributor.sendToServer(new TunePacket(pos, section, action, path, value));
            }
        };
    }

    static TuneSource held(InteractionHand hand) {
        return new TuneSource() {
            @Override
            @Nullable
            public List<Tunable.Section<?>> sections() {
                LocalPlayer player = Minecraft.getInstance().player;
                // The hand is read on each call, so the screen follows whatever stack is currently
                // held there.
                ItemStack stack = player == null ? ItemStack.EMPTY : player.getItemInHand(hand);
                return HeldTire.tunable(stack)
                        ? new HeldTire(stack, player.level().registryAccess()).tuneSections() : null;
            }

            @Override
            public void send(String section, int action, String path, String value) {
                // The hand is sent as a flag: true for the main hand, false for the off hand.
                PacketDistributor.sendToServer(new TuneHeldPacket(hand == InteractionHand.MAIN_HAND,
                        section, action, path, value));
            }
        };
    }
}
