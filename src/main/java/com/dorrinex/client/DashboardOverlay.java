package com.dorrinex.client;

import com.dorrinex.client.input.SteeringInputHandler;
import com.dorrinex.client.widget.Theme;
import com.dorrinex.telemetry.Dashboard;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The cockpit overlay: a HUD panel in the bottom right corner showing the driven car's latest
 * {@link Dashboard} sample, which the steering wheel sends while it changes.
 */
@OnlyIn(Dist.CLIENT)
public final class DashboardOverlay {
    private static final int W = 124;
    private static final int ROW = 11;
    /** Tire temperatures shown per row: two axles. */
    private static final int TIRES_PER_ROW = 4;

    /** The last sample the server sent; null before the first. */
    static @Nullable Dashboard dashboard;

    private DashboardOverlay() {}

    public static void show(Dashboard sample) {
        dashboard = sample;
    }

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAboveAll(ResourceLocation.fromNamespaceAndPath("dorrinex", "dashboard"), DashboardOverlay::render);
    }

    /** The HUD layer: drawn only while driving, once a sample has come. */
    static void render(GuiGraphics g, DeltaTracker delta) {
        final Dashboard d = dashboard;
        if (d == null || !SteeringInputHandler.isDriving()) return;
        final Font font = Minecraft.getInstance().font;
        final int[] temps = d.tireTempsC();
        final int h = 6 + ROW * (6 + Math.max(1, (temps.length + TIRES_PER_ROW - 1) / TIRES_PER_ROW));
        final int x = g.guiWidth() - W - 6;
        int y = g.guiHeight() - h - 6;
        g.fill(x, y, x + W, y + h, Theme.DASH_BG);
        y += 4;

        g.drawString(font, d.speedKmh() + " km/h", x + 4, y, Theme.DASH_SPEED, false);
        right(g, font, d.gearCode() < 0 ? "R" : d.gearCode() == 0 ? "N" : "Gear " + d.gearCode(), x, y, Theme.DASH_GEAR);
        y += ROW;
        g.drawString(font, d.engineOff() ? "ENGINE OFF" : d.rpm() + " rpm", x + 4, y,
                d.engineOff() ? Theme.DASH_OFF : Theme.DASH_RPM, false);
        right(g, font, "PWR " + d.powerMode(), x, y, Theme.DASH_MODE);
        y += ROW;

        // The throttle as a bar, the brake as a lamp.
        g.drawString(font, "THR", x + 4, y, Theme.DASH_GEAR, false);
        g.fill(x + 26, y + 1, x + 86, y + 8, Theme.DASH_OFF);
        g.fill(x + 26, y + 1, x + 26 + 60 * d.throttlePct() / 100, y + 8, Theme.DASH_SPEED);
        right(g, font, "BRK", x, y, d.braking() ? Theme.DASH_BRAKE : Theme.DASH_OFF);
        y += ROW;
        g.drawString(font, "TC", x + 4, y, d.tractionControl() ? Theme.DASH_TC : Theme.DASH_OFF, false);
        g.drawString(font, "BOOST", x + 26, y, d.boosting() ? Theme.DASH_BOOST : Theme.DASH_OFF, false);
        right(g, font, "STR " + d.steer(), x, y, Theme.DASH_GEAR);
        y += ROW;

        // Grip: the mean peak friction, and the most used tire's share with its traction-circle breakdown.
        g.drawString(font, String.format(Locale.ROOT, "MU %.2f", d.effMuX100() / 100.0), x + 4, y, Theme.DASH_GEAR, false);
        right(g, font, "GRIP " + d.gripUsePct() + "%", x, y, Theme.DASH_GEAR);
        y += ROW;
        g.drawString(font, "LON " + d.gripLonPct() + "%", x + 4, y, Theme.DASH_GEAR, false);
        right(g, font, "LAT " + d.gripLatPct() + "%", x, y, Theme.DASH_GEAR);
        y += ROW;

        // Tires front axle first, left then right; a slipping one shows red. With the thermal model
        // off there are no temperatures, only a lamp for any slip.
        if (temps.length == 0) {
            g.drawString(font, "SLIP", x + 4, y, d.slipMask() != 0 ? Theme.DASH_BRAKE : Theme.DASH_OFF, false);
        }
        for (int i = 0; i < temps.length; i++) {
            g.drawString(font, temps[i] + "\u00B0C", x + 4 + (i % TIRES_PER_ROW) * 29, y + (i / TIRES_PER_ROW) * ROW,
                    (d.slipMask() & 1 << i) != 0 ? Theme.DASH_BRAKE : Theme.DASH_GEAR, false);
        }
    }

    /** Text ending at the panel's right inner edge. */
    private static void right(GuiGraphics g, Font font, String text, int x, int y, int color) {
        g.drawString(font, text, x + W - 4 - font.width(text), y, color, false);
    }
}
