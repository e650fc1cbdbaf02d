package com.dorrinex.client.screen;

import com.dorrinex.client.widget.FlatButton;
import com.dorrinex.client.widget.Theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Shared dark panel chrome for the block screens: a frame, inset slot backgrounds, and labeled
 * channel rows. Low-level helpers only — each screen draws its own titles and controls on top.
 */
@OnlyIn(Dist.CLIENT)
public final class WirelessPanel {
    public static final int WIDTH = 176;

    private WirelessPanel() {}

    /** Top-right "Back" button carrying each screen's own reopen action. */
    public static FlatButton back(Screen screen, int left, int top, int width, Runnable reopen) {
        // Right-aligned with an 8 px margin: left 0 and width 176 put the 40 px button at x 128.
        return new FlatButton(left + width - 8 - 40, top + 4, 40, 11,
            Component.literal("Back"), Theme.NEUTRAL, b -> {
                Minecraft mc = Minecraft.getInstance();
                // Closing runs before reopen, because closeContainer also clears the current
                // screen and would close the newly opened one.
                if (mc.player != null) mc.player.closeContainer();
                reopen.run();
            });
    }

    /** Panel: background, outline and inset inventory band. */
    public static void frame(GuiGraphics g, int l, int t, int w, int h, int invX, int invY) {
        g.fill(l, t, l + w, t + h, Theme.PANEL);
        g.fill(l, t, l + w, t + 1, Theme.BORDER);
        g.fill(l, t + h - 1, l + w, t + h, Theme.BORDER);
        g.fill(l, t, l + 1, t + h, Theme.BORDER);
        g.fill(l + w - 1, t, l + w, t + h, Theme.BORDER);
        // 162 is nine 18 px slots; the band extends 4 px past each side and stops 4 px above the
        // bottom (invX 7 gives x 3 to 173).
        g.fill(l + invX - 4, t + invY - 2, l + invX + 162 + 4, t + h - 4, Theme.INSET);
    }

    /** A labeled channel row with its two ghost slot backgrounds. */
    public static void row(GuiGraphics g, Font font, int l, int y, int w, String label, int slotLowX, int slotHighX) {
        g.fill(l + 8, y - 2, l + w - 8, y + 16, Theme.ROW);
        g.drawString(font, label, l + 12, y + 4, Theme.TEXT, false);
        // Slot x offsets are relative to the panel's left edge, while y is absolute.
        slot(g, l + slotLowX, y, Theme.FREQ_A);
        slot(g, l + slotHighX, y, Theme.FREQ_B);
    }

    /** An 18×18 inset slot backdrop with a tint overlay. */
    public static void slot(GuiGraphics g, int x, int y, int tint) {
        // The 1 px border sits outside the 16x16 area, giving an 18x18 backdrop.
        g.fill(x - 1, y - 1, x + 17, y, Theme.SLOT_EDGE);
        g.fill(x - 1, y, x, y + 17, Theme.SLOT_EDGE);
        g.fill(x, y, x + 16, y + 16, Theme.SLOT);
        // The tint is drawn after the base fill so it lies over it.
        g.fill(x, y, x + 16, y + 16, tint);
        g.fill(x + 16, y - 1, x + 17, y + 17, Theme.SLOT_EDGE);
        g.fill(x - 1, y + 16, x + 17, y + 17, Theme.SLOT_EDGE);
    }
}
