// Stand-in for Minecraft's Container (host API): only the members the mod calls.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /** Called after the contents change. */
    void setChanged();
}
