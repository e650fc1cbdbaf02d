package com.dorrinex.menu;

import com.dorrinex.DorriNex;
import com.dorrinex.block.entity.SteeringWheelBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The steering wheel's redstone-link menu: two frequency slots per control, in two columns of rows
 * (the first half of the controls on the left), over the player's inventory centred below them.
 */
public class SteeringWheelMenu extends AbstractContainerMenu {
    private static final int ROWS = (SteeringWheelBlockEntity.CONTROLS.length + 1) / 2;
    /** The first inventory row, 18 px below the last control row's strip. */
    public static final int INV_Y = rowY(ROWS - 1) + 34;
    public static final int HOTBAR_Y = INV_Y + 58;

    private final SteeringWheelBlockEntity wheel;

    public SteeringWheelMenu(int id, Inventory inv, SteeringWheelBlockEntity wheel) {
        super(DorriNex.STEERING_WHEEL_MENU.get(), id);
        this.wheel = wheel;
        for (SteeringWheelBlockEntity.SteeringControl c : SteeringWheelBlockEntity.CONTROLS) {
            final int i = c.ordinal();
            addSlot(new Slot(wheel.frequencies(), 2 * i, slotAX(i), rowY(i)));
            addSlot(new Slot(wheel.frequencies(), 2 * i + 1, slotBX(i), rowY(i)));
        }
        // The inventory band starts at x 62, which centres its nine slots in the 286 px panel.
        for (int i = 0; i < 27; i++) addSlot(new Slot(inv, 9 + i, 63 + i % 9 * 18, INV_Y + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inv, i, 63 + i * 18, HOTBAR_Y));
    }

    /** The client's menu, from the position the server wrote. */
    public SteeringWheelMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, (SteeringWheelBlockEntity) inv.player.level().getBlockEntity(buf.readBlockPos()));
    }

    /** The slot row of a control (by ordinal); rows are 20 px apart. */
    public static int rowY(int control) {
        return 20 + control % ROWS * 20;
    }

    /** The left edge of a control's 130 px strip. */
    public static int columnX(int control) {
        return control < ROWS ? 8 : 148;
    }

    public static int labelX(int control) {
        return columnX(control) + 4;
    }

    public static int slotAX(int control) {
        return columnX(control) + 84;
    }

    public static int slotBX(int control) {
        return columnX(control) + 106;
    }

    public BlockPos getWheelPos() {
        return wheel.getBlockPos();
    }

    @Override
    public boolean stillValid(Player player) {
        return !wheel.isRemoved();
    }

    /** Shift-click moves nothing: each frequency slot is set by hand. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
