// Stand-in for Minecraft's Inventory (host API): only the members the mod and stand-ins use.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar, {@link #selected} the held one) and one offhand slot. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;

    public final Player player;
    public final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    public final ItemStack[] offhand = {ItemStack.EMPTY};
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        return items[selected];
    }

    @Override
    public void setChanged() {
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot < INVENTORY_SIZE ? items[slot] : offhand[slot - INVENTORY_SIZE];
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items[slot] = stack;
        else offhand[slot - INVENTORY_SIZE] = stack;
    }
}
