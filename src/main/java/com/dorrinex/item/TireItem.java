/*
 * A tyre item whose display name comes from its tyre or compound components. Using a tunable stack
 * makes the server send OpenTuneHeldPacket, carrying the hand and whether the player may tune, and
 * the client then opens the tune screen. Stacks that cannot be tuned pass, so other handling goes
 * on.
 */
package com.dorrinex.item;

import com.dorrinex.DorriNex;
import com.dorrinex.network.OpenTuneHeldPacket;
import com.dorrinex.network.TunePacket;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** A tyre item; right-clicking a tunable stack opens its tune screen. */
public class TireItem extends Item {
    public TireItem(Properties properties) {
        super(properties);
    }

    /** The stack's name: its tyre's, else its compound's, else the item's. */
    @Override
    public Component getName(ItemStack stack) {
        // The TIRE id becomes a translation key, for example dorrinex:slick gives
        // "tire.dorrinex.slick". It takes priority over the compound.
        ResourceLocation tire = stack.get(DorriNex.TIRE);
        if (tire != null)
            return Component.translatable("tire." + tire.getNamespace() + "." + tire.getPath());
        ResourceLocation compound = stack.get(DorriNex.TIRE_COMPOUND);
        return compound == null ? super.getName(stack)
                : Component.translatable("tire_compound." + compound.getNamespace() + "." + compound.getPath());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Passing on a stack that cannot be tuned lets the normal item handling go on.
        if (!HeldTire.tunable(stack)) return InteractionResultHolder.pass(stack);
        // Only the server side sends the packet, and the tune permission is decided there through
        // TunePacket.mayTune.
        if (player instanceof ServerPlayer server)
            PacketDistributor.sendToPlayer(server, new OpenTuneHeldPacket(hand == InteractionHand.MAIN_HAND,
                    TunePacket.mayTune(server)));
        // Both sides report success. The client gets its swing feedback while the server opens the
        // screen through the packet.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
