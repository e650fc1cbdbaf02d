// Stand-in for Minecraft's AbstractWidget (host API): a box on a screen that draws and takes clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private Component message;
    public boolean active = true;
    public boolean visible = true;
    /** Whether the mouse was over the widget when it was last drawn. */
    protected boolean isHovered;
    private boolean focused;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public final void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = within(mouseX, mouseY);
        renderWidget(graphics, mouseX, mouseY, partialTick);
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    public boolean isHovered() {
        return isHovered;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /** Runs on a left click inside an active, visible widget. */
    public void onClick(double mouseX, double mouseY) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A left click here only calls onClick, unlike Minecraft's AbstractWidget, which also
        // plays the button click sound before it.
        if (button != 0 || !isMouseOver(mouseX, mouseY)) return false;
        onClick(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return active && visible && within(mouseX, mouseY);
    }

    private boolean within(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }
}
