// Stand-in for Minecraft's SimpleContainer (host API): a fixed number of item slots; every change calls setChanged.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    public NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    @Override
    public void setChanged() {
    }
}
