package com.dorrinex.menu;

import com.dorrinex.DorriNex;
import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.network.TunePacket;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The axle's redstone-link menu: two frequency slots per channel, on the rows the suspension screen
 * draws, over the player's inventory.
 */
public class SuspensionMenu extends AbstractContainerMenu {
    /** The first inventory row, below the three channel rows (the last ends at 80), as the screen draws it. */
    private static final int INV_Y = 110;
    private static final int HOTBAR_Y = INV_Y + 58;

    private final SuspensionBlockEntity axle;
    private final boolean canTune;

    public SuspensionMenu(int id, Inventory inv, SuspensionBlockEntity axle) {
        this(id, inv, axle, TunePacket.mayTune(inv.player));
    }

    /** The client's menu, from the position and tune permission the server wrote. */
    public SuspensionMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, (SuspensionBlockEntity) inv.player.level().getBlockEntity(buf.readBlockPos()), buf.readBoolean());
    }

    private SuspensionMenu(int id, Inventory inv, SuspensionBlockEntity axle, boolean canTune) {
        super(DorriNex.SUSPENSION_MENU.get(), id);
        this.axle = axle;
        this.canTune = canTune;
        for (SuspensionBlockEntity.SteerChannel ch : SuspensionBlockEntity.CHANNELS) {
            final int y = 24 + ch.ordinal() * 20;
            addSlot(new Slot(axle.frequencies(), 2 * ch.ordinal(), 120, y));
            addSlot(new Slot(axle.frequencies(), 2 * ch.ordinal() + 1, 142, y));
        }
        for (int i = 0; i < 27; i++) addSlot(new Slot(inv, 9 + i, 8 + i % 9 * 18, INV_Y + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inv, i, 8 + i * 18, HOTBAR_Y));
    }

    public BlockPos getSuspensionPos() {
        return axle.getBlockPos();
    }

    public boolean canTune() {
        return canTune;
    }

    @Override
    public boolean stillValid(Player player) {
        return !axle.isRemoved();
    }

    /** Shift-click moves nothing: each frequency slot is set by hand. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
