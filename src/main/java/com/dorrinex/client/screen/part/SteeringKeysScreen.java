/*
 * Lets the player view and change the keyboard, mouse or gamepad binding for each steering control
 * of the wheel at pos, laid out as a two-column grid. Clicking a binding box sets capturing to
 * that control. The next key press, or a gamepad or mouse code polled in tick, is then sent to the
 * server as a SetSteeringKeyPacket. The labels shown are always read back from the client-side
 * block entity, so a change appears only once that entity reflects it.
 */
package com.dorrinex.client.screen.part;

import com.dorrinex.block.entity.SteeringWheelBlockEntity;
import com.dorrinex.client.input.GamepadCodes;
import com.dorrinex.client.input.GamepadInput;
import com.dorrinex.client.input.MouseCodes;
import com.dorrinex.client.input.MouseInput;
import com.dorrinex.client.widget.FlatButton;
import com.dorrinex.client.widget.Theme;
import com.dorrinex.network.SetSteeringKeyPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

@OnlyIn(Dist.CLIENT)
public class SteeringKeysScreen extends Screen {

    private static final int ROW_H = 19;
    private static final int COL_W = 150;
    private static final int BIND_OFF = 92;
    private static final int BIND_W = 54;
    /**
     * Controls are split across two columns, so the row count is half the control count rounded
     * up: 7 controls give (7 + 1) / 2 = 4 rows, and 6 give 3.
     */
    private static final int ROWS = (SteeringWheelBlockEntity.CONTROLS.length + 1) / 2;
    private static final int W = 320;
    /**
     * Panel height is a 26-pixel header, one ROW_H per row and 6 pixels of bottom padding; with 4
     * rows that is 26 + 76 + 6 = 108.
     */
    private static final int H = 26 + ROWS * ROW_H + 6;

    private final Screen parent;
    private final BlockPos pos;
    private int left;
    private int top;
    /**
     * Ordinal of the control whose binding is being recorded, or -1 when none is; render, tick,
     * keyPressed and mouseClicked all branch on it.
     */
    private int capturing = -1;

    public SteeringKeysScreen(Screen parent, BlockPos pos) {
        super(Component.literal("Keybinds"));
        this.parent = parent;
        this.pos = pos;
    }

    @Override
    protected void init() {
        // Recomputed on every init, so the panel stays centred after a resize; the Back button
        // sits 8 pixels in from the panel's right edge.
        left = (width - W) / 2;
        top = (height - H) / 2;
        addRenderableWidget(new FlatButton(left + W - 8 - 40, top + 4, 40, 12,
                Component.literal("Back"), Theme.NEUTRAL, b -> onClose()));
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    /**
     * Ordinals below ROWS go in the left column and the rest in the right one, placed 4 pixels
     * past the first column's width; rowY restarts the count for the right column, so with ROWS 4,
     * ordinal 5 lands in row 1 at top + 45.
     */
    private int colX(int i) { return left + 8 + (i < ROWS ? 0 : COL_W + 4); }
    private int rowY(int i) { return top + 26 + (i < ROWS ? i : i - ROWS) * ROW_H; }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        super.renderBackground(g, mx, my, pt);
        g.fill(left, top, left + W, top + H, Theme.PANEL);
        g.fill(left, top, left + W, top + 1, Theme.BORDER);
        g.fill(left, top + H - 1, left + W, top + H, Theme.BORDER);
        g.fill(left, top, left + 1, top + H, Theme.BORDER);
        g.fill(left + W - 1, top, left + W, top + H, Theme.BORDER);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        g.drawString(font, title, left + 8, top + 6, Theme.TEXT, false);

        // The wheel is looked up again each frame; if the level is missing or the block there is
        // not a steering wheel, every binding shows as unbound.
        SteeringWheelBlockEntity wheel = minecraft.level != null
                && minecraft.level.getBlockEntity(pos) instanceof SteeringWheelBlockEntity w ? w : null;

        for (SteeringWheelBlockEntity.SteeringControl control : SteeringWheelBlockEntity.CONTROLS) {
            int i = control.ordinal();
            int x = colX(i);
            int y = rowY(i);
            g.fill(x, y - 2, x + COL_W, y + 16, Theme.ROW);
            g.drawString(font, control.getDisplayName(), x + 4, y + 4, Theme.TEXT, false);

            int bx = x + BIND_OFF;
            g.fill(bx, y - 1, bx + BIND_W, y + 15, capturing == i ? Theme.ACCENT : Theme.NEUTRAL);
            String label = capturing == i ? "press key" : keyName(wheel != null ? wheel.getKeyCode(i) : -1);
            g.drawString(font, label, bx + 3, y + 4, Theme.TEXT, false);
        }
    }

    private int bindAt(double mx, double my) {
        for (SteeringWheelBlockEntity.SteeringControl control : SteeringWheelBlockEntity.CONTROLS) {
            int i = control.ordinal();
            int bx = colX(i) + BIND_OFF;
            int y = rowY(i);
            // This hit box must match the binding rectangle drawn in render, or clicks will miss
            // the visible boxes.
            if (mx >= bx && mx < bx + BIND_W && my >= y - 1 && my < y + 15) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        int hit = bindAt(mx, my);
        if (hit >= 0) {
            // right click clears the binding, other clicks toggle capture mode
            if (button == 1) {
                send(hit, -1);
                capturing = -1;
            } else {
                // Clicking the row already capturing cancels it, and clicking another row moves
                // capture there; gamepad and mouse capture are started only when a capture begins.
                capturing = capturing == hit ? -1 : hit;
                if (capturing >= 0) {
                    GamepadInput.beginCapture();
                    MouseInput.beginCapture();
                }
            }
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public void tick() {
        super.tick();
        if (capturing < 0) {
            return;
        }
        // Gamepad input is polled before the mouse, so if both report a code in the same tick the
        // gamepad one is stored; a negative result means nothing was pressed yet.
        int code = GamepadInput.pollCapture();
        if (code < 0) {
            code = MouseInput.pollCapture();
        }
        if (code >= 0) {
            send(capturing, code);
            capturing = -1;
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While capturing, every key is consumed, so Escape cancels the capture instead of
        // reaching the base handler, which would close the screen.
        if (capturing >= 0) {
            // escape cancels, delete/backspace unbinds
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                capturing = -1;
            } else if (keyCode == GLFW.GLFW_KEY_DELETE || keyCode == GLFW.GLFW_KEY_BACKSPACE) {
                send(capturing, -1);
                capturing = -1;
            } else {
                send(capturing, keyCode);
                capturing = -1;
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void send(int control, int keyCode) {
        // Only a request is sent; the label updates once the client block entity's key code
        // changes, since render reads it from there.
        PacketDistributor.sendToServer(new SetSteeringKeyPacket(pos, control, keyCode));
    }

    @Override
    public boolean isPauseScreen() { return false; }

    static String keyName(int keyCode) {
        // Negative codes mean unbound. Gamepad and mouse codes are named before GLFW is asked, so
        // those ranges never reach glfwGetKeyName. GLFW names only printable keys, so the switch
        // covers common non-printing ones, and any other code falls back to K: followed by its
        // number.
        if (keyCode < 0) {
            return "(none)";
        }
        if (GamepadCodes.isGamepadCode(keyCode)) {
            return GamepadCodes.name(keyCode);
        }
        if (MouseCodes.isMouseCode(keyCode)) {
            return MouseCodes.name(keyCode);
        }
        String glfwName = GLFW.glfwGetKeyName(keyCode, 0);
        if (glfwName != null && !glfwName.isEmpty()) {
            return glfwName.toUpperCase();
        }
        return switch (keyCode) {
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "LSHIFT";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "RSHIFT";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "LCTRL";
            case GLFW.GLFW_KEY_SPACE -> "SPACE";
            case GLFW.GLFW_KEY_ENTER -> "ENTER";
            case GLFW.GLFW_KEY_TAB -> "TAB";
            case GLFW.GLFW_KEY_LEFT -> "LEFT";
            case GLFW.GLFW_KEY_RIGHT -> "RIGHT";
            case GLFW.GLFW_KEY_UP -> "UP";
            case GLFW.GLFW_KEY_DOWN -> "DOWN";
            case GLFW.GLFW_KEY_PAGE_UP -> "PGUP";
            case GLFW.GLFW_KEY_PAGE_DOWN -> "PGDN";
            default -> "K:" + keyCode;
        };
    }
}
