// Stand-in for Minecraft's Item (host API): only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {

    public Item(Properties properties) {
    }

    /** Using the item in the air; does nothing unless overridden. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }

    /** {@code item.<namespace>.<path>}, translated. */
    public Component getName(ItemStack stack) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return Component.translatable(id == null ? "item.unknown" : "item." + id.getNamespace() + "." + id.getPath());
    }

    public static class Properties {
    }
}
