// Stand-in for Minecraft's GuiGraphics (host API): paints fills and text onto a BufferedImage.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Coordinates are GUI pixels; the image holds {@code scale} image pixels per GUI pixel. What is
 * drawn later lies on top (depth is ignored). The canvas starts black: no world is drawn behind.
 */
public class GuiGraphics {
    private final int guiWidth;
    private final int guiHeight;
    private final BufferedImage image;
    private final Graphics2D g;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(int guiWidth, int guiHeight, int scale) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        image = new BufferedImage(guiWidth * scale, guiHeight * scale, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setFont(Font.AWT);
        g.scale(scale, scale);
    }

    /** Stand-in only: the painted image. */
    public BufferedImage image() {
        return image;
    }

    /** Stand-in only: writes the painted image as a PNG. */
    public void save(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    /** Fills the rectangle between the two corners with an ARGB colour. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** A one-pixel frame inside the given box. */
    public void renderOutline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /** Draws one line with its top at {@code y}; returns the x just past it. */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // An alpha of (almost) zero counts as opaque, as the host's text renderer has it.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        if (dropShadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | color & 0xFF000000, true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + 7);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    /** An item tooltip: the text in a dark box beside the cursor. */
    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        int x = mouseX + 12;
        int y = mouseY - 12;
        int w = font.width(text);
        fill(x - 3, y - 3, x + w + 3, y + font.lineHeight + 2, 0xF0100010);
        renderOutline(x - 3, y - 3, w + 6, font.lineHeight + 5, 0x505000FF);
        drawString(font, text, x, y, 0xFFFFFFFF, true);
    }

    /** The transform stack: push, move and pop where later drawing lands. */
    public final class PoseStack {
        private final Deque<AffineTransform> saved = new ArrayDeque<>();

        public void pushPose() {
            saved.push(g.getTransform());
        }

        public void popPose() {
            g.setTransform(saved.pop());
        }

        /** Moves later drawing by x and y; z (depth) has no effect here. */
        public void translate(double x, double y, double z) {
            g.translate(x, y);
        }
    }
}
