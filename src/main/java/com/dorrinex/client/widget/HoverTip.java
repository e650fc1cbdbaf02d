package com.dorrinex.client.widget;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A single styled tooltip box that follows the cursor and word-wraps long text. */
public final class HoverTip {

    /**
     * Wrap width in pixels for the text itself; padding is added on top, so a box can be up to 168
     * wide.
     */
    private static final int MAX_WIDTH = 160;
    private static final int PAD = 4;
    private static final int OFFSET = 10;
    private static final int Z = 400;

    private HoverTip() {}

    /** Draws the description of the first visible {@link FlatButton} hovered in {@code widgets}. */
    public static void forHovered(GuiGraphics g, Font font, List<? extends GuiEventListener> widgets, int mx, int my) {
        for (GuiEventListener w : widgets) {
            // Only the first match in list order is drawn, and buttons without a tip are passed
            // over.
            if (w instanceof FlatButton b && b.visible && b.isHovered() && b.hoverTip() != null) {
                draw(g, font, b.hoverTip(), mx, my);
                return;
            }
        }
    }

    public static void draw(GuiGraphics g, Font font, Component text, int mx, int my) {
        List<FormattedCharSequence> lines = font.split(text, MAX_WIDTH);
        int w = 0;
        for (FormattedCharSequence line : lines) w = Math.max(w, font.width(line));
        w += PAD * 2;
        Objects.requireNonNull(font);
        // The -1 drops the blank row under the last line: two 9-pixel lines give 2*9-1+8 = 25.
        int h = lines.size() * font.lineHeight - 1 + PAD * 2;

        // Right of the cursor, flipping left when it would run off the right edge; kept on screen vertically.
        int x = mx + OFFSET + w <= g.guiWidth() ? mx + OFFSET : Math.max(2, mx - OFFSET - w);
        // The max is applied last, so a box taller than the screen is pinned to the top edge.
        int y = Math.max(2, Math.min(my - OFFSET, g.guiHeight() - h - 2));

        var pose = g.pose();
        pose.pushPose();
        // Depth lift so the box draws over anything already drawn at lower depth.
        pose.translate(0, 0, Z);
        g.fill(x, y, x + w, y + h, Theme.PANEL);
        // The four 1-pixel edges are drawn over the panel's outermost pixels, so the border lies
        // inside w by h.
        g.fill(x, y, x + w, y + 1, Theme.BORDER);
        g.fill(x, y + h - 1, x + w, y + h, Theme.BORDER);
        g.fill(x, y, x + 1, y + h, Theme.BORDER);
        g.fill(x + w - 1, y, x + w, y + h, Theme.BORDER);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString(font, lines.get(i), x + PAD, y + PAD + i * font.lineHeight, Theme.TEXT, false);
        }
        pose.popPose();
    }
}
