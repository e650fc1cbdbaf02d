/*
 * Draws the steering wheel's container menu on a 286-pixel-wide panel. Each steering control gets
 * a row backdrop, a label and two tinted slot backdrops. The positions come from
 * `SteeringWheelMenu` layout helpers indexed by control ordinal, not from `WirelessPanel.row`, so
 * the rows can sit in columns. The Back button closes the container and reopens the steering wheel
 * part screen through `PartScreens`, always with tuning disabled. The titles are drawn at fixed
 * panel-local positions, with the inventory caption placed over the player inventory band.
 */
package com.dorrinex.client.screen;

import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.client.screen.part.PartScreens;
import com.dorrinex.client.widget.Theme;
import com.dorrinex.menu.PartKind;
import com.dorrinex.menu.SteeringWheelMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class SteeringWheelScreen extends AbstractContainerScreen<SteeringWheelMenu> {

    public SteeringWheelScreen(SteeringWheelMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // This is wider than `WirelessPanel.WIDTH`, which leaves room for the column offsets
        // returned by `columnX`.
        this.imageWidth = 286;
        this.imageHeight = SteeringWheelMenu.HOTBAR_Y + 18 + 6;
        this.inventoryLabelY = SteeringWheelMenu.INV_Y - 12;
        // 62 is the same X passed as `invX` to `frame` in `renderBg`, so the caption lines up with
        // the inventory inset band, which starts 4 pixels left of it.
        this.inventoryLabelX = 62;
    }

    @Override
    protected void init() {
        super.init();
        addRenderableWidget(WirelessPanel.back(this, leftPos, topPos, imageWidth,
            () -> PartScreens.open(menu.getWheelPos(), PartKind.STEERING_WHEEL, false)));
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partialTick) {
        super.render(g, mx, my, partialTick);
        renderTooltip(g, mx, my);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mx, int my) {
        int l = this.leftPos, t = this.topPos;
        WirelessPanel.frame(g, l, t, imageWidth, imageHeight, 62, SteeringWheelMenu.INV_Y);
        for (SteeringWheelBlockEntity.SteeringControl c : SteeringWheelBlockEntity.CONTROLS) {
            int i = c.ordinal();
            // Every X and Y below comes from the `SteeringWheelMenu` static helpers for index i,
            // so the drawing follows whatever per-index layout those helpers define.
            int y = t + SteeringWheelMenu.rowY(i);
            int x = l + SteeringWheelMenu.columnX(i);
            // The backdrop is 130 pixels wide from the column X. It runs from 2 above y to 16
            // below, 18 pixels tall, the same vertical extent as `WirelessPanel.row`.
            g.fill(x, y - 2, x + 130, y + 16, Theme.ROW);
            g.drawString(font, c.getDisplayName(), l + SteeringWheelMenu.labelX(i), y + 4, Theme.TEXT, false);
            // The A and B backdrops use `FREQ_A` and `FREQ_B`, the same tints `WirelessPanel.row`
            // gives its low and high slots.
            WirelessPanel.slot(g, l + SteeringWheelMenu.slotAX(i), y, Theme.FREQ_A);
            WirelessPanel.slot(g, l + SteeringWheelMenu.slotBX(i), y, Theme.FREQ_B);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, 8, 6, Theme.TEXT, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, Theme.TEXT_DIM, false);
    }
}
