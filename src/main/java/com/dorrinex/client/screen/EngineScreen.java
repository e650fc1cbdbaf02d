/*
 * Draws the engine's container menu as a dark panel with one labeled row per engine control
 * channel, each row holding two tinted slot backdrops, above an inset band for the player
 * inventory. The constructor sets the panel size from the menu's inventory and hotbar offsets
 * before `init` places the panel. `init` then adds a Back button that reopens the engine part
 * screen through `PartScreens` with the menu's position and tune flag. `renderBg` draws the chrome
 * and rows. `renderLabels` draws the two titles.
 */
package com.dorrinex.client.screen;

import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.client.screen.part.PartScreens;
import com.dorrinex.client.widget.Theme;
import com.dorrinex.menu.EngineMenu;
import com.dorrinex.menu.PartKind;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class EngineScreen extends AbstractContainerScreen<EngineMenu> {

    public EngineScreen(EngineMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = WirelessPanel.WIDTH;
        // The panel ends 6 pixels below the hotbar: the hotbar row's Y, plus 18 for the slot
        // height, plus a 6 pixel margin.
        this.imageHeight = EngineMenu.HOTBAR_Y + 18 + 6;
        // The inventory caption sits 12 pixels above the first inventory slot row.
        this.inventoryLabelY = EngineMenu.INV_Y - 12;
        this.inventoryLabelX = 7;
    }

    @Override
    protected void init() {
        super.init();
        // The lambda runs only on press, after `WirelessPanel.back` has closed the container, so
        // the part screen replaces the menu and does not stack on it.
        addRenderableWidget(WirelessPanel.back(this, leftPos, topPos, imageWidth,
            () -> PartScreens.open(menu.getEnginePos(), PartKind.ENGINE, menu.canTune())));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        super.render(g, mx, my, partialTick);
        // Tooltips are drawn after everything else so they appear on top.
        renderTooltip(g, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        WirelessPanel.frame(g, leftPos, topPos, imageWidth, imageHeight, 7, EngineMenu.INV_Y);
        for (EngineBlockEntity.ControlChannel ch : EngineBlockEntity.CHANNELS) {
            // Rows start 24 pixels below the panel top and are 22 apart, ordered by channel
            // ordinal; ordinal 2 lands at topPos + 68. The 120 and 142 offsets are the low and
            // high slot X values relative to leftPos.
            int y = topPos + 24 + ch.ordinal() * 22;
            WirelessPanel.row(g, font, leftPos, y, imageWidth, ch.getDisplayName(),
                120, 142);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, 8, 6, Theme.TEXT, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, Theme.TEXT_DIM, false);
    }
}
