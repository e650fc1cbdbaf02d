// Stand-in for Minecraft's Slot (host API): one container slot placed on a menu's panel.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container container;
    private final int slot;
    /** Position relative to the screen panel's top-left corner. */
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    /** Puts {@code stack} in the slot (as a click does) and tells the container. */
    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        container.setChanged();
    }
}
