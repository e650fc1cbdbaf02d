/*
 * Opens the tuning screen for the tire in the given hand, with no parent screen. It does nothing
 * when there is no player or when `HeldTire.tunable` rejects the held stack.
 */
package com.dorrinex.client.screen;

import com.dorrinex.client.screen.tune.TuneScreen;
import com.dorrinex.client.screen.tune.TuneSource;
import com.dorrinex.item.HeldTire;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Opens the tire tune screen straight from the held item.
 */
@OnlyIn(Dist.CLIENT)
public final class TireScreenOpener {
    private TireScreenOpener() {}

    public static void open(InteractionHand hand, boolean canTune) {
        Minecraft mc = Minecraft.getInstance();
        // With no player, an empty stack is used, so the tunable check decides and no screen
        // opens.
        ItemStack stack = mc.player == null ? ItemStack.EMPTY : mc.player.getItemInHand(hand);
        if (HeldTire.tunable(stack)) {
            mc.setScreen(new TuneScreen(null, stack.getHoverName(), TuneSource.held(hand), canTune));
        }
    }
}
