package com.dorrinex.menu;

import com.dorrinex.DorriNex;
import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.network.TunePacket;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The engine's redstone-link menu: two frequency slots per channel, on the rows the engine screen
 * draws, over the player's inventory.
 */
public class EngineMenu extends AbstractContainerMenu {
    /** The first inventory row, below the four channel rows (the last ends at 106). */
    public static final int INV_Y = 136;
    public static final int HOTBAR_Y = INV_Y + 58;

    private final EngineBlockEntity engine;
    private final boolean canTune;

    public EngineMenu(int id, Inventory inv, EngineBlockEntity engine) {
        this(id, inv, engine, TunePacket.mayTune(inv.player));
    }

    /** The client's menu, from the position and tune permission the server wrote. */
    public EngineMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(id, inv, (EngineBlockEntity) inv.player.level().getBlockEntity(buf.readBlockPos()), buf.readBoolean());
    }

    private EngineMenu(int id, Inventory inv, EngineBlockEntity engine, boolean canTune) {
        super(DorriNex.ENGINE_MENU.get(), id);
        this.engine = engine;
        this.canTune = canTune;
        for (EngineBlockEntity.ControlChannel ch : EngineBlockEntity.CHANNELS) {
            final int y = 24 + ch.ordinal() * 22;
            addSlot(new Slot(engine.frequencies(), 2 * ch.ordinal(), 120, y));
            addSlot(new Slot(engine.frequencies(), 2 * ch.ordinal() + 1, 142, y));
        }
        for (int i = 0; i < 27; i++) addSlot(new Slot(inv, 9 + i, 8 + i % 9 * 18, INV_Y + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inv, i, 8 + i * 18, HOTBAR_Y));
    }

    public BlockPos getEnginePos() {
        return engine.getBlockPos();
    }

    public boolean canTune() {
        return canTune;
    }

    @Override
    public boolean stillValid(Player player) {
        return !engine.isRemoved();
    }

    /** Shift-click moves nothing: each frequency slot is set by hand. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
