/*
 * Draws the suspension's container menu as a standard-width dark panel with one labeled row of two
 * tinted slot backdrops per steer channel, above the player inventory band. Unlike the engine
 * screen, the panel height and inventory offsets are fixed numbers rather than menu constants. The
 * Back button closes the container and reopens the suspension part screen through `PartScreens`,
 * passing the menu's position and tune flag.
 */
package com.dorrinex.client.screen;

import com.dorrinex.block.entity.SuspensionBlockEntity;
import com.dorrinex.client.screen.part.PartScreens;
import com.dorrinex.client.widget.Theme;
import com.dorrinex.menu.PartKind;
import com.dorrinex.menu.SuspensionMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class SuspensionScreen extends AbstractContainerScreen<SuspensionMenu> {

    public SuspensionScreen(SuspensionMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = WirelessPanel.WIDTH;
        // The size is fixed here, not derived from `SuspensionMenu` constants, so it must be kept
        // in step with that menu's slot layout by hand.
        this.imageHeight = 192;
        // 98 is 12 above the inventory band Y of 110 passed to `frame`. This is the same caption
        // offset the engine screen derives from `INV_Y`.
        this.inventoryLabelY = 98;
        this.inventoryLabelX = 7;
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(WirelessPanel.back(this, leftPos, topPos, imageWidth,
            () -> PartScreens.open(menu.getSuspensionPos(), PartKind.SUSPENSION, menu.canTune())));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        super.render(g, mx, my, partialTick);
        renderTooltip(g, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        // With `invY` 110, the inset band starts at topPos + 108 and ends 4 pixels above the panel
        // bottom.
        WirelessPanel.frame(g, leftPos, topPos, imageWidth, imageHeight, 7, 110);
        for (SuspensionBlockEntity.SteerChannel ch : SuspensionBlockEntity.CHANNELS) {
            // These rows are 20 pixels apart, closer than the engine's 22; ordinal 3 lands at
            // topPos + 84.
            int y = topPos + 24 + ch.ordinal() * 20;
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
