// Stand-in for Minecraft's AbstractContainerScreen (host API): a screen over a menu's slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * The panel is {@code imageWidth} x {@code imageHeight}, centred at {@code leftPos, topPos}; labels
 * and slots are drawn relative to it. Items show as the first letters of their names.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected int leftPos;
    protected int topPos;
    private @Nullable Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.menu = menu;
        // The host's translation of "container.inventory"; the stand-in ships no vanilla language file.
        this.playerInventoryTitle = Component.literal("Inventory");
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        var pose = graphics.pose();
        pose.pushPose();
        pose.translate(leftPos, topPos, 0);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty()) {
                String name = stack.getHoverName().getString();
                graphics.drawString(font, name.substring(0, Math.min(2, name.length())), slot.x + 2, slot.y + 4, 0xFFFFFFFF, true);
            }
            int x = mouseX - leftPos;
            int y = mouseY - topPos;
            if (x >= slot.x && y >= slot.y && x < slot.x + 16 && y < slot.y + 16) {
                hoveredSlot = slot;
                graphics.fill(slot.x, slot.y, slot.x + 16, slot.y + 16, 0x80FFFFFF);
            }
        }
        renderLabels(graphics, mouseX, mouseY);
        pose.popPose();
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(graphics, mouseX, mouseY, partialTick);
        renderBg(graphics, partialTick, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    /** Drawn relative to the panel's top-left corner. */
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, 0x404040, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x404040, false);
    }

    /** The name of the item under the mouse, if any. */
    protected void renderTooltip(GuiGraphics graphics, int x, int y) {
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.renderTooltip(font, hoveredSlot.getItem().getHoverName(), x, y);
        }
    }

    /** Closing the screen closes the menu too. */
    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        super.onClose();
    }
}
