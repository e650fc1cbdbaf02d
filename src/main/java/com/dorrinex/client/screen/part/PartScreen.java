/*
 * Base for the part block screens. `init` asks the subclass for button rows, sizes and centers the
 * panel around a fixed 72-pixel status area, builds a `FlatButton` for each `Button`, and records
 * each pair so `tick` can refresh labels. Status comes from the server: `init` sends one request,
 * `tick` sends another every `POLL_TICKS`, and `render` reads the latest lines through
 * `PartScreens.statusFor`, which returns them only for the position armed by `PartScreens.open`.
 * The screen closes itself once the client level has no block entity at its position.
 */
package com.dorrinex.client.screen.part;

import com.dorrinex.client.screen.tune.TuneScreen;
import com.dorrinex.client.screen.tune.TuneSource;
import com.dorrinex.client.widget.FlatButton;
import com.dorrinex.client.widget.HoverTip;
import com.dorrinex.client.widget.Theme;
import com.dorrinex.network.OpenWirelessPacket;
import com.dorrinex.network.PartStatusRequestPacket;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Base screen for a part block: shows live status lines polled from the server above rows of
 * buttons. "Redstone Links (optional)" sends an {@code OpenWirelessPacket} to the server.
 */
@OnlyIn(Dist.CLIENT)
public abstract class PartScreen extends Screen {
    protected static final int W = 220;
    protected static final int PAD = 8;
    protected static final int BTN_H = 14;
    protected static final int GAP = 4;
    /** Maximum number of status lines shown. */
    private static final int STATUS_LINES = 6;
    /**
     * Six lines at 11 pixels each fit inside the 72-pixel status area. The sixth line starts at
     * top + 79, and the inset ends at top + 92.
     */
    private static final int LINE_H = 11;

    protected final BlockPos pos;
    protected final boolean canTune;
    protected int left, top;
    private int panelH, buttonsY;
    /**
     * Counts ticks since construction and is not reset by a re-init.
     */
    private int ticks;

    /** A screen button: a supplier so cycling states can relabel live, plus its tooltip. */
    protected record Button(Supplier<Component> label, int color, Runnable onPress, boolean enabled,
            @Nullable Component tip) {
        protected Button(Supplier<Component> label, int color, Runnable onPress) {
            this(label, color, onPress, true, null);
        }
        protected Button(Supplier<Component> label, int color, Runnable onPress, boolean enabled) {
            this(label, color, onPress, enabled, null);
        }
        /**
         * Returns a new record with the tip set, because record fields cannot be changed.
         */
        protected Button withTip(String tip) {
            return new Button(label, color, onPress, enabled, Component.literal(tip));
        }
    }

    /** The button rows this part offers, top to bottom. */
    protected abstract List<List<Button>> rows();

    protected PartScreen(Component title, BlockPos pos, boolean canTune) {
        super(title);
        this.pos = pos;
        this.canTune = canTune;
    }

    /** Standard Tune button — opens the shared property-tuning screen with this block as source. */
    protected Button tune() {
        // Passes this screen as the tune screen's parent, and forwards `canTune` unchanged.
        return new Button(() -> Component.literal("Tune"), Theme.ACCENT,
            () -> minecraft.setScreen(new TuneScreen(this,
                Component.literal("Tune: ").append(title), TuneSource.block(pos), canTune)));
    }

    /** Standard redstone-link button — asks the server to open the wireless menu for this block. */
    protected Button wireless() {
        // Only sends the request; whether a menu opens is up to the server.
        return new Button(() -> Component.literal("Redstone Links (optional)"), Theme.NEUTRAL,
            () -> PacketDistributor.sendToServer(new OpenWirelessPacket(pos)));
    }

    @Override
    protected void init() {
        // `Screen` clears its widgets before each `init`, including on resize, so `labels` is
        // cleared too; otherwise `tick` would keep relabeling widgets that are no longer shown.
        List<List<Button>> rows = rows();
        int statusH = 72;
        labels.clear();
        // The height is the 20-pixel header, plus the status area, plus padding, plus one button
        // and gap per row, minus the gap after the last row. For 3 rows: 20 + 72 + 8 + 3 × 18 + 8
        // − 4 = 158.
        panelH = 20 + statusH + PAD + rows.size() * (BTN_H + GAP) + PAD - GAP;
        left = (width - W) / 2;
        top = (height - panelH) / 2;
        // For 3 rows, `buttonsY` is top + 100, and the last row ends at top + 150, leaving 8
        // pixels of padding to the bottom at 158.
        buttonsY = top + 20 + statusH + PAD;
        int y = buttonsY;
        for (List<Button> row : rows) {
            int n = row.size();
            // Buttons share the 204-pixel inner width minus the gaps between them. One button gets
            // 204, two get 100 each, and three get 196 / 3 = 65 by integer division, leaving a
            // pixel unused on the right.
            int w = (W - PAD * 2 - (n - 1) * GAP) / n;
            int x = left + PAD;
            for (Button b : row) {
                // The label is read once here; `tick` refreshes it through the pair stored in
                // `labels`.
                FlatButton widget = new FlatButton(x, y, w, BTN_H, b.label().get(), b.color(),
                    fb -> b.onPress().run());
                widget.active = b.enabled();
                widget.hoverTip(b.tip());
                addRenderableWidget(widget);
                labels.add(new AbstractMap.SimpleEntry<>(widget, b));
                x += w + GAP;
            }
            y += BTN_H + GAP;
        }
        // Requests status straight away rather than waiting for the first poll; until a reply
        // arrives, `render` shows "...".
        PacketDistributor.sendToServer(new PartStatusRequestPacket(pos));
    }

    private final List<Map.Entry<FlatButton, Button>> labels = new ArrayList<>();
    private static final int POLL_TICKS = 10;

    @Override
    public void tick() {
        super.tick();
        // Re-request status only every half-second.
        if (++ticks % POLL_TICKS == 0) {
            PacketDistributor.sendToServer(new PartStatusRequestPacket(pos));
        }
        // Re-label live buttons as their state cycles.
        for (var e : labels) e.getKey().setMessage(e.getValue().label().get());
        // When the block entity at `pos` disappears from the client level, for example when the
        // block is broken, the screen closes. The check is skipped while no level is loaded.
        if (minecraft != null && minecraft.level != null
            && minecraft.level.getBlockEntity(pos) == null) {
            onClose();
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        g.drawString(font, title, left + PAD, top + 6, Theme.TEXT, false);
        int y = top + 20 + 2;
        // A screen built without going through `PartScreens.open` gets an empty list here and
        // shows "..." indefinitely.
        List<Component> status = PartScreens.statusFor(pos);
        if (status.isEmpty()) {
            g.drawString(font, "...", left + PAD + 4, y + 2, Theme.TEXT_MUTED, false);
        }
        // Lines beyond `STATUS_LINES` are not drawn.
        for (int i = 0; i < Math.min(STATUS_LINES, status.size()); i++) {
            g.drawString(font, status.get(i), left + PAD + 4, y + 2 + i * LINE_H, Theme.READOUT, false);
        }
        // Hover tips are drawn last so they sit above the panel, buttons and text.
        HoverTip.forHovered(g, font, children(), mx, my);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // Drawn inside `renderBackground`, so the panel sits under the widgets and text that
        // `super.render` draws afterwards.
        super.renderBackground(g, mx, my, pt);
        g.fill(left, top, left + W, top + panelH, Theme.PANEL);
        g.fill(left, top, left + W, top + 1, Theme.BORDER);
        g.fill(left, top + panelH - 1, left + W, top + panelH, Theme.BORDER);
        g.fill(left, top, left + 1, top + panelH, Theme.BORDER);
        g.fill(left + W - 1, top, left + W, top + panelH, Theme.BORDER);
        // The inset spans the status area, from top + 20 down to `PAD` pixels above the first
        // button row.
        g.fill(left + PAD, top + 20, left + W - PAD, buttonsY - PAD, Theme.INSET);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /** Safe client-side block-entity lookup for live label text. */
    @Nullable
    protected <T extends BlockEntity> T blockEntity(Class<T> type) {
        // Returns null when the client or level is absent, or when the block entity is not of the
        // requested type.
        BlockEntity be = minecraft == null || minecraft.level == null
            ? null : minecraft.level.getBlockEntity(pos);
        return type.isInstance(be) ? type.cast(be) : null;
    }
}
