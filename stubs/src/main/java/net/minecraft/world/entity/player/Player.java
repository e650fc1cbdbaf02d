// Stand-in for Minecraft's Player (host API): only the members the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory(this);
    /** The open menu, or null when none is open. */
    public @Nullable AbstractContainerMenu containerMenu;

    protected Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand[0];
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.items[inventory.selected] = stack;
        else inventory.offhand[0] = stack;
    }

    /** The player's operator level (0 for a plain player). */
    protected int getPermissionLevel() {
        return 0;
    }

    /** How far from the eyes a block can be used: the default 4.5 blocks of survival play. */
    public double blockInteractionRange() {
        return 4.5;
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public void closeContainer() {
        containerMenu = null;
    }
}
