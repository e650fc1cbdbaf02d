// Stand-in for Minecraft's AbstractContainerMenu (host API): only the members the mod's menus and screens need.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final @Nullable MenuType<?> menuType;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
    }

    public @Nullable MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slots.add(slot);
        return slot;
    }

    /** Whether the player may keep the menu open. */
    public abstract boolean stillValid(Player player);

    /** Shift-click: moves the stack in slot {@code index} elsewhere and returns what was there. */
    public abstract ItemStack quickMoveStack(Player player, int index);
}
