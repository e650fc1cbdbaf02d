// Stand-in for Minecraft's Screen (host API): a titled GUI page with widgets and input dispatch.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * A click goes to the first child that takes it, which becomes the focused one; keys and typed
 * characters go to the focused child. Escape closes the screen.
 */
public abstract class Screen implements Renderable {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private @Nullable GuiEventListener focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called by the client each time the screen is shown: the widgets are rebuilt from scratch. */
    public void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        setFocused(null);
        init();
    }

    protected void init() {
    }

    /** Called once per client tick while the screen is shown. */
    public void tick() {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : renderables) renderable.render(graphics, mouseX, mouseY, partialTick);
    }

    /** Dims whatever lies behind the screen. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xC0101010);
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public @Nullable GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        if (listener != null) listener.setFocused(true);
        focused = listener;
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : children) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : children) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
