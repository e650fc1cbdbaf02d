package com.dorrinex.client.widget;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * A small modal box centred over its parent panel: a wrapped message, an optional second line, and
 * a confirm and a Cancel button. While open it takes every key, click and typed character, so
 * nothing beneath it reacts.
 */
public final class ConfirmDialog {
    private static final int MAX_WIDTH = 220;
    private static final int PAD = 8;
    private static final int BTN_W = 60;
    private static final int BTN_H = 14;
    private static final int GAP = 6;

    private final Font font;
    private int parentX, parentY, parentW, parentH;
    /** Set while the dialog is open; it runs on confirm. */
    @Nullable
    private Runnable action;
    private Component message = Component.empty();
    private Component detail = Component.empty();
    private Component confirmLabel = Component.empty();
    private List<FormattedCharSequence> lines = List.of();
    private FlatButton confirm;
    private FlatButton cancel;
    private int x, y, w, h;

    public ConfirmDialog(Font font) {
        this.font = font;
    }

    /** The panel the dialog is centred over and dims; the box is re-laid out if open. */
    public void setParentBounds(int x, int y, int w, int h) {
        parentX = x;
        parentY = y;
        parentW = w;
        parentH = h;
        if (isOpen()) layout();
    }

    public void open(Component message, Component detail, Component confirmLabel, Runnable action) {
        this.message = message;
        this.detail = detail;
        this.confirmLabel = confirmLabel;
        this.action = action;
        layout();
    }

    private void layout() {
        w = Math.min(MAX_WIDTH, parentW - PAD * 2);
        lines = font.split(message, w - PAD * 2);
        // The detail line takes a row only when it has text.
        int textRows = lines.size() + (detail.getString().isEmpty() ? 0 : 1);
        h = PAD + textRows * font.lineHeight + GAP + BTN_H + PAD;
        x = parentX + (parentW - w) / 2;
        y = parentY + (parentH - h) / 2;
        int cx = x + w / 2;
        int by = y + h - PAD - BTN_H;
        confirm = new FlatButton(cx - GAP / 2 - BTN_W, by, BTN_W, BTN_H, confirmLabel, Theme.STOP, b -> confirm());
        cancel = new FlatButton(cx + GAP / 2, by, BTN_W, BTN_H, Component.literal("Cancel"), Theme.NEUTRAL, b -> close());
    }

    public boolean isOpen() {
        return action != null;
    }

    /** Closes before the action runs, so the action may open the dialog again. */
    private void confirm() {
        Runnable run = action;
        close();
        run.run();
    }

    private void close() {
        action = null;
    }

    /** Enter (or keypad Enter) confirms, Escape cancels; every key is swallowed while open. */
    public boolean keyPressed(int keyCode) {
        if (!isOpen()) return false;
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) confirm();
        else if (keyCode == GLFW.GLFW_KEY_ESCAPE) close();
        return true;
    }

    /** Clicks reach only the two buttons; any click is swallowed while open. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isOpen()) return false;
        if (!confirm.mouseClicked(mouseX, mouseY, button)) cancel.mouseClicked(mouseX, mouseY, button);
        return true;
    }

    /** Typing is swallowed while open. */
    public boolean charTyped() {
        return isOpen();
    }

    public void render(GuiGraphics g, int mouseX, int mouseY) {
        if (!isOpen()) return;
        g.fill(parentX, parentY, parentX + parentW, parentY + parentH, Theme.DIM);
        g.fill(x, y, x + w, y + h, Theme.PANEL);
        g.renderOutline(x, y, w, h, Theme.BORDER);
        int ty = y + PAD;
        for (FormattedCharSequence line : lines) {
            g.drawString(font, line, x + (w - font.width(line)) / 2, ty, Theme.TEXT, false);
            ty += font.lineHeight;
        }
        if (!detail.getString().isEmpty()) {
            g.drawString(font, detail, x + (w - font.width(detail)) / 2, ty, Theme.TEXT_DIM, false);
        }
        confirm.render(g, mouseX, mouseY, 0);
        cancel.render(g, mouseX, mouseY, 0);
    }
}
