package com.dorrinex.client.widget;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A flat panel button: a solid face in its own colour, a thin edge and a centred label. The face
 * lightens and the edge brightens on hover; an inactive button greys out and ignores clicks.
 */
public class FlatButton extends AbstractWidget {
    private final int color;
    private final Consumer<FlatButton> onPress;
    /** A muted button shows its label dimmed, for an "off" state. */
    private boolean muted;
    @Nullable
    private Component hoverTip;

    public FlatButton(int x, int y, int w, int h, Component label, int color, Consumer<FlatButton> onPress) {
        super(x, y, w, h, label);
        this.color = color;
        this.onPress = onPress;
    }

    public FlatButton muted(boolean muted) {
        this.muted = muted;
        return this;
    }

    /** The description {@link HoverTip} shows while this button is hovered; null for none. */
    public FlatButton hoverTip(@Nullable Component tip) {
        this.hoverTip = tip;
        return this;
    }

    @Nullable
    public Component hoverTip() {
        return hoverTip;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress.accept(this);
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mx, int my, float partialTick) {
        Font font = Minecraft.getInstance().font;
        int x = getX();
        int y = getY();
        // An inactive button never lights up, even under the mouse.
        boolean lit = active && isHovered();
        g.fill(x, y, x + width, y + height, !active ? Theme.DISABLED : lit ? Theme.hover(color) : color);
        g.renderOutline(x, y, width, height, lit ? Theme.EDGE_HOVER : Theme.EDGE);
        int text = !active ? Theme.TEXT_MUTED : muted ? Theme.TEXT_DIM : Theme.TEXT;
        // Glyphs are 8 px tall, so (height - 8) / 2 centres them: 3 px down on a 14 px button.
        g.drawString(font, getMessage(), x + (width - font.width(getMessage())) / 2, y + (height - 8) / 2, text, false);
    }
}
