// Stand-in for Minecraft's ContainerHelper (host API): saves and loads a slot list under "Items", each stack with its "Slot".
package net.minecraft.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public final class ContainerHelper {
    private ContainerHelper() {
    }

    /** Writes the non-empty stacks; the list is written even when empty. */
    public static CompoundTag saveAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            CompoundTag entry = (CompoundTag) items.get(i).save(registries);
            entry.put("Slot", ByteTag.valueOf((byte) i));
            list.add(entry);
        }
        tag.put("Items", list);
        return tag;
    }

    /** Sets each saved stack into its slot; slots the tag does not name are left as they are. */
    public static void loadAllItems(CompoundTag tag, NonNullList<ItemStack> items, HolderLookup.Provider registries) {
        if (!(tag.get("Items") instanceof ListTag list)) return;
        for (Tag t : list) {
            CompoundTag entry = (CompoundTag) t;
            int slot = entry.getByte("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.parseOptional(registries, entry));
        }
    }
}
