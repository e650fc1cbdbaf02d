package com.dorrinex.client.screen.tune;

import com.dorrinex.client.widget.ConfirmDialog;
import com.dorrinex.client.widget.FlatButton;
import com.dorrinex.client.widget.Theme;
import com.dorrinex.physics.spec.TireSpec;
import com.dorrinex.registry.SpecCodecs;
import com.dorrinex.registry.SpecFields;
import com.dorrinex.registry.SpecOverrides;
import com.dorrinex.registry.SpecRegistries;
import com.dorrinex.tune.Tunable;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * The paginated tuning screen. It reads a part's {@link Tunable} sections fresh
 * on each rebuild and writes edits back through a {@link TuneSource}.
 *
 * <p>For a tyre, the fields that belong to the selected compound model are
 * grouped under that model's own header, after the fields every tyre shares.
 */
public class TuneScreen extends Screen {

    /**
     * Panel width is capped here and shrinks on windows narrower than this plus both margins.
     */
    private static final int MAX_WIDTH = 360;
    private static final int MARGIN = 10;
    private static final int PAD = 8;
    private static final int ROW_H = 20;
    /**
     * Space above the first row, which is taken by the title.
     */
    private static final int TOP = 24;
    /**
     * Space below the last row, which holds the status line and the pager.
     */
    private static final int BOTTOM = 34;
    /** Width reserved for a field; the reset button is docked at the panel edge. */
    private static final int BOX_W = 96;
    /**
     * Side of the square buttons and height of every field widget.
     */
    private static final int SMALL_W = 14;

    @Nullable
    private final Screen parent;
    private final TuneSource source;
    private final boolean canTune;

    /** One drawn row: a header or a field. */
    private sealed interface Line permits Header, Row {}

    /**
     * A section heading, or - for a tyre - a compound-model heading that marks
     * the start of that model's own properties. The cycler buttons are drawn on it.
     */
    private record Header(Tunable.Section<?> section, @Nullable TireSpec.Model model) implements Line {
        String text() {
            return model != null
                    ? "Tyre Physics: " + model.label()
                    : section.title() + ": " + SpecRegistries.displayName(section.specId());
        }
    }

    /** One field, and the section it belongs to. */
    private record Row(Tunable.Section<?> section, SpecFields.Field field) implements Line {
        /** Unique across sections, so it can key the maps. */
        String key() {
            return section.key() + "/" + field.path();
        }
    }

    /** All lines of the screen, rebuilt from the source whenever it changes. */
    private List<Line> lines = List.of();
    private ConfirmDialog dialog;
    /** Identity of the loaded sections; rebuilding on irrelevant polls is wasteful. */
    private String signature = "";
    private int page;

    private final Map<String, EditBox> boxes = new HashMap<>();
    /** Rows on the current page, by key - the lookup a commit and a layout need. */
    private final Map<String, Row> rows = new HashMap<>();
    /** The value each live box was last filled with or committed, by key. */
    private final Map<String, String> shown = new HashMap<>();

    @Nullable
    private EditBox lastFocused;

    private Component status = Component.empty();
    private int statusColor = Theme.TEXT_DIM;

    public TuneScreen(@Nullable Screen parent, Component title, TuneSource source, boolean canTune) {
        super(title);
        this.parent = parent;
        this.source = source;
        this.canTune = canTune;
    }

    @Override
    protected void init() {
        dialog = new ConfirmDialog(font);
        rebuild(true);
    }

    /** Commits an edit once its field loses focus, then rebuilds if the part changed. */
    @Override
    public void tick() {
        GuiEventListener focused = getFocused();
        if (lastFocused != null && focused != lastFocused) {
            commit(keyOf(lastFocused));
        }
        // Only this screen's own edit boxes are tracked, so focus on any other widget is never
        // committed as an edit.
        lastFocused = focused instanceof EditBox box && boxes.containsValue(box) ? box : null;
        // Called every tick, but this only rebuilds when the part's signature has changed.
        rebuild(false);
    }

    /** Rebuilds and relays out whenever the part's live state has changed. */
    private void rebuild(boolean force) {
        List<Tunable.Section<?>> sections = source.sections();
        // A part that can no longer be tuned closes the screen.
        if (sections == null) {
            onClose();
            return;
        }
        String next = signature(sections);
        if (!force && next.equals(signature)) return;

        signature = next;
        List<Line> built = new ArrayList<>();
        for (Tunable.Section<?> section : sections) {
            built.add(new Header(section, null));
            if (!(section.pack() instanceof TireSpec)) {
                for (SpecFields.Field field : fields(section)) built.add(new Row(section, field));
                continue;
            }
            // The model is read from the pack with overrides applied, so an overridden model
            // decides which fields are grouped under it.
            TireSpec.Model model = ((TireSpec) applied(section)).model();
            Set<String> own = SpecCodecs.modelFields(model);
            List<Line> physics = new ArrayList<>();
            physics.add(new Header(section, model));
            for (SpecFields.Field field : fields(section)) {
                // Properties of the selected model are collected under that
                // model's header; everything else stays in the main list.
                (own.contains(field.path().split("\\.")[0]) ? physics : built).add(new Row(section, field));
            }
            // Model fields always come after the shared ones, under their own header.
            built.addAll(physics);
        }
        lines = built;
        // Keeps the page in range when a rebuild leaves fewer pages. This never goes below zero,
        // because pages() is at least 1.
        page = Math.min(page, pages() - 1);
        layout();
    }

    /** Steps the section to another spec, asking first when that would drop overrides. */
    private void cycleSection(Header header, int step) {
        Tunable.Section<?> section = header.section();
        // Stepping the spec (action 2) asks first when any field or the model itself is
        // overridden.
        confirmIf(overridden(section, null) > 0 || section.overrides().contains("model"),
                () -> source.send(section.key(), 2, "", String.valueOf(step)));
    }

    /** Switches the compound model and confirms only when that costs overrides. */
    private void cycleModel(Header header, int step) {
        TireSpec.Model[] models = TireSpec.Model.values();
        // floorMod wraps both ways, so stepping -1 from the first model gives the last.
        TireSpec.Model next = models[Math.floorMod(header.model().ordinal() + step, models.length)];
        Tunable.Section<?> section = header.section();
        // Only overrides of the current model's own fields make this ask for confirmation.
        confirmIf(overridden(section, header.model()) > 0,
                () -> source.send(section.key(), 0, "model", next.id()));
    }

    private void confirmIf(boolean costs, Runnable action) {
        if (!costs) {
            action.run();
            return;
        }
        dialog.open(Component.literal("Switching this setting will reset values to default, okay?"),
                Component.empty(), Component.literal("Reset"), action);
    }

    /**
     * How many of the section's fields are overridden: all of them, or only
     * those belonging to the given model.
     */
    private int overridden(Tunable.Section<?> section, @Nullable TireSpec.Model model) {
        // With no model, every overridden field of the section is counted.
        Set<String> own = model == null ? null : SpecCodecs.modelFields(model);
        int n = 0;
        // This scans all lines rather than the current page, so overrides on other pages are
        // counted too.
        for (Line line : lines) {
            if (line instanceof Row row
                    && row.section() == section && row.field().overridden()
                    && (own == null || own.contains(row.field().path().split("\\.")[0]))) n++;
        }
        return n;
    }

    /** A section's stored pack with its overrides layered over it. */
    private static <T> T applied(Tunable.Section<T> section) {
        return SpecOverrides.apply(section.codec(), section.pack(), section.overrides());
    }

    /** Everything that makes the section's content change between polls: key, spec id and overrides. */
    private static String signature(List<Tunable.Section<?>> sections) {
        StringBuilder sb = new StringBuilder();
        for (Tunable.Section<?> section : sections) {
            // Each section adds its key, '=', its spec id, the text of its overrides and ';'. A
            // change to any of these forces a rebuild.
            sb.append(section.key()).append('=').append(section.specId()).append(section.overrides()).append(';');
        }
        return sb.toString();
    }

    /** A section's fields as {@link SpecFields#of} flattens them. */
    private static <T> List<SpecFields.Field> fields(Tunable.Section<T> section) {
        return SpecFields.of(section.codec(), section.pack(), section.overrides());
    }

    /** Steps whichever cycler this header carries: a tyre's model, or the section's spec. */
    private void cycle(Header header, int step) {
        if (header.model() != null) cycleModel(header, step);
        else cycleSection(header, step);
    }

    // -------------------------------------------------------------------
    // Paging, layout, input
    // -------------------------------------------------------------------

    private int rowsPerPage() {
        // Height left for rows, divided by the row height. For a window 240 high this is (230 - 10
        // - 24 - 34) / 20 = 8 rows. It is never less than 1.
        return Math.max(1, (bottom() - top() - TOP - BOTTOM) / ROW_H);
    }

    private int pages() {
        // Ceiling division, so 17 lines at 8 per page gives 3 pages. An empty screen still has one
        // page.
        return Math.max(1, (lines.size() + rowsPerPage() - 1) / rowsPerPage());
    }

    private int rowY(int indexOnPage) {
        return top() + TOP + indexOnPage * ROW_H;
    }

    private void layout() {
        // Focus is reseated by identity, so it must be captured by key before
        // the widgets it points at are torn down.
        String focusedKey = lastFocused == null ? null : keyOf(lastFocused);
        // The unsent text is carried over, so a rebuild while the user is typing does not lose the
        // edit.
        String focusedText = lastFocused == null ? null : lastFocused.getValue();

        clearWidgets();
        dialog.setParentBounds(left(), top(), right() - left(), bottom() - top());
        boxes.clear();
        rows.clear();
        shown.clear();
        lastFocused = null;

        int perPage = rowsPerPage();
        int from = page * perPage;
        // Leaves room at the right for the square reset or arrow button, plus a 4 px gap.
        int boxX = right() - PAD - SMALL_W - 4 - BOX_W;

        for (int i = from; i < Math.min(lines.size(), from + perPage); i++) {
            int y = rowY(i - from) + 3;
            Line line = lines.get(i);
            // A header with no model and no spec cycle gets no arrow buttons.
            if (line instanceof Header header && (header.model() != null || header.section().cycle() != null)) {
                FlatButton prev = new FlatButton(right() - PAD - SMALL_W * 2 - 4, y, SMALL_W, SMALL_W,
                        Component.literal("<"), Theme.NEUTRAL, b -> cycle(header, -1));
                FlatButton next = new FlatButton(right() - PAD - SMALL_W, y, SMALL_W, SMALL_W,
                        Component.literal(">"), Theme.NEUTRAL, b -> cycle(header, +1));
                prev.active = canTune;
                next.active = canTune;
                addRenderableWidget(prev);
                addRenderableWidget(next);
            } else if (line instanceof Row row) {
                SpecFields.Field field = row.field();
                String key = row.key();
                rows.put(key, row);
                if (field.kind() == SpecFields.Kind.FLAG) {
                    // The toggle sends the opposite of the value captured at layout time. The
                    // button only changes after the part reports the new value and the screen
                    // rebuilds.
                    boolean on = Boolean.parseBoolean(field.value());
                    FlatButton flag = new FlatButton(boxX, y, BOX_W, SMALL_W,
                            Component.literal(on ? "On" : "Off"), on ? Theme.GO : Theme.NEUTRAL,
                            b -> source.send(row.section().key(), 0, field.path(), Boolean.toString(!on)))
                            .muted(!on);
                    flag.active = canTune;
                    addRenderableWidget(flag);
                } else {
                    EditBox box = new EditBox(font, boxX, y, BOX_W, SMALL_W, Component.literal(field.label()));
                    box.setMaxLength(256);
                    box.setValue(key.equals(focusedKey) ? focusedText : field.value());
                    box.setEditable(canTune && field.editable());
                    box.setTextColor(field.overridden() ? Theme.TEXT : Theme.TEXT_DIM);
                    box.setTextColorUneditable(Theme.TEXT_DIM);
                    box.moveCursorToStart(false);
                    addRenderableWidget(box);
                    boxes.put(key, box);
                    // This records the field's value, not any carried-over text, so an edit kept
                    // across a rebuild still differs and is committed later.
                    shown.put(key, field.value());
                    if (key.equals(focusedKey)) {
                        setFocused(box);
                        lastFocused = box;
                    }
                }
                // The reset button takes the same column as the header's ">" arrow.
                if (field.overridden() && canTune) {
                    addRenderableWidget(new FlatButton(right() - PAD - SMALL_W, y, SMALL_W, SMALL_W, Component.literal("x"),
                            Theme.NEUTRAL, b -> source.send(row.section().key(), 1, field.path(), "")));
                }
            }
        }

        if (pages() > 1) {
            int y = bottom() - BOTTOM + SMALL_W;
            int cx = (left() + right()) / 2;
            addRenderableWidget(new FlatButton(cx - 40, y, SMALL_W, SMALL_W, Component.literal("<"), Theme.NEUTRAL,
                    b -> turn(-1)));
            addRenderableWidget(new FlatButton(cx + 40 - SMALL_W, y, SMALL_W, SMALL_W, Component.literal(">"),
                    Theme.NEUTRAL, b -> turn(+1)));
        }
    }

    private void turn(int by) {
        commitFocused();
        // Wraps around, so going forward from the last page gives the first.
        page = Math.floorMod(page + by, pages());
        // Clearing this first keeps focus from being carried onto a row on the new page.
        lastFocused = null;
        layout();
    }

    private void commitFocused() {
        if (getFocused() instanceof EditBox box && boxes.containsValue(box)) commit(keyOf(box));
    }

    /**
     * Sends the box's text if it differs from what was last shown and passes
     * the section's check; a rejected value is reported in the status line.
     */
    private void commit(@Nullable String key) {
        EditBox box = key == null ? null : boxes.get(key);
        Row row = key == null ? null : rows.get(key);
        // Nothing is sent without tuning rights or for a read-only field.
        if (box == null || row == null || !canTune || !row.field().editable()) return;
        String text = box.getValue().trim();
        // Unchanged text is not resent. Comparison is after trimming, so added spaces alone do not
        // count as an edit.
        if (text.equals(shown.get(key))) return;

        // Checked locally before sending. On failure, shown is left unchanged, so a later Enter or
        // focus loss tries again.
        DataResult<CompoundTag> checked = row.section().check(row.field().path(), text);
        if (checked.error().isPresent()) {
            status = Component.literal(row.field().label() + ": " + checked.error().get().message());
            statusColor = Theme.BAD;
            box.setTextColor(Theme.BAD);
            return;
        }
        source.send(row.section().key(), 0, row.field().path(), text);
        // Recording the sent text keeps the focus-loss commit on the next tick from sending it
        // twice.
        shown.put(key, text);
        box.setTextColor(Theme.TEXT);
        status = Component.empty();
    }

    @Nullable
    private String keyOf(EditBox box) {
        for (Map.Entry<String, EditBox> entry : boxes.entrySet()) {
            if (entry.getValue() == box) return entry.getKey();
        }
        return null;
    }

    // -------------------------------------------------------------------
    // Rendering and input plumbing
    // -------------------------------------------------------------------

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // An open dialog takes keys before anything else.
        if (dialog.keyPressed(keyCode)) return true;
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && getFocused() instanceof EditBox box && boxes.containsValue(box)) {
            commit(keyOf(box));
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return dialog.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return dialog.charTyped() || super.charTyped(codePoint, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // While the dialog is open the panel underneath must neither animate
        // nor answer a click - it is modal.
        int mx = dialog.isOpen() ? -1 : mouseX;
        int my = dialog.isOpen() ? -1 : mouseY;
        super.render(g, mx, my, partialTick);
        // The dialog itself gets the real mouse position.
        dialog.render(g, mouseX, mouseY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is swallowed while the dialog is open, so pages cannot turn beneath it.
        if (dialog.isOpen()) return true;
        if (pages() > 1 && scrollY != 0) {
            // Scrolling up goes to the previous page.
            turn(scrollY > 0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        int l = left();
        int r = right();
        int t = top();
        int b = bottom();
        g.fill(l, t, r, b, Theme.PANEL);
        g.fill(l, t, r, t + 1, Theme.BORDER);
        g.fill(l, b - 1, r, b, Theme.BORDER);
        g.fill(l, t, l + 1, b, Theme.BORDER);
        g.fill(r - 1, t, r, b, Theme.BORDER);

        g.drawString(font, title, l + PAD, t + PAD, Theme.TEXT, false);

        int perPage = rowsPerPage();
        int from = page * perPage;
        // Labels end 6 px before the field column and are cut to fit.
        int labelRight = r - PAD - SMALL_W - 4 - BOX_W - 6;
        for (int i = from; i < Math.min(lines.size(), from + perPage); i++) {
            int y = rowY(i - from);
            Line line = lines.get(i);
            if (line instanceof Header header) {
                g.fill(l + PAD, y, r - PAD, y + ROW_H - 1, Theme.HEADER);
                g.drawString(font, header.text(), l + PAD + 4, y + 6, Theme.TEXT, false);
            } else if (line instanceof Row row) {
                // Alternating row stripes.
                g.fill(l + PAD, y, r - PAD, y + ROW_H - 1, i % 2 == 0 ? Theme.ROW : Theme.ROW_ALT);
                String label = font.plainSubstrByWidth(row.field().label(), labelRight - (l + PAD + 4));
                g.drawString(font, label, l + PAD + 4, y + 6, row.field().overridden() ? Theme.TEXT : Theme.TEXT_DIM, false);
            }
        }

        int footer = b - BOTTOM;
        // Without tuning rights, this fixed note replaces the status line.
        Component note = canTune ? status : Component.literal("Tuning is limited to operators on this server");
        g.drawString(font, font.plainSubstrByWidth(note.getString(), r - l - PAD * 2), l + PAD, footer + 2,
                canTune ? statusColor : Theme.TEXT_DIM, false);
        if (pages() > 1) {
            String pager = (page + 1) + " / " + pages();
            g.drawString(font, pager, (l + r - font.width(pager)) / 2, footer + SMALL_W + 3, Theme.TEXT, false);
        }
    }

    private int left() {
        return (width - panelWidth()) / 2;
    }

    private int right() {
        return left() + panelWidth();
    }

    private int panelWidth() {
        return Math.min(MAX_WIDTH, width - MARGIN * 2);
    }

    private int top() {
        return MARGIN;
    }

    private int bottom() {
        return height - MARGIN;
    }

    @Override
    public void onClose() {
        // An edit still focused is sent before leaving the screen.
        commitFocused();
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running, so the part may change while the screen is open. The per-tick
        // rebuild follows those changes.
        return false;
    }
}
