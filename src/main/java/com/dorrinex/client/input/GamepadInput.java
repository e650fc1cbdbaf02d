package com.dorrinex.client.input;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;

/**
 * The first connected gamepad, read through GLFW's gamepad mappings. With none (and headless, where
 * GLFW reports no joystick) every code reads 0 and a capture never ends by the gamepad.
 */
@OnlyIn(Dist.CLIENT)
public final class GamepadInput {
    private static final GLFWGamepadState STATE = GLFWGamepadState.create();
    private static final int[] CODES = GamepadCodes.all();
    /** Which codes were held at the last capture poll, so only a fresh press binds. */
    private static final boolean[] HELD = new boolean[CODES.length];

    private GamepadInput() {}

    /** How far the code is held, 0..1: a button 0 or 1, an axis direction how far it is pushed that way. */
    public static float value(int code) {
        return read() ? valueOf(code) : 0F;
    }

    /** Starts a capture: what is held now binds only once let go and pressed again. */
    public static void beginCapture() {
        poll();
    }

    /** The first code pressed (past halfway) since the last poll, or -1. */
    public static int pollCapture() {
        return poll();
    }

    private static int poll() {
        final boolean pad = read();
        int fresh = -1;
        for (int i = 0; i < CODES.length; i++) {
            final boolean down = pad && valueOf(CODES[i]) > 0.5F;
            if (down && !HELD[i] && fresh < 0) fresh = CODES[i];
            HELD[i] = down;
        }
        return fresh;
    }

    /** Reads the first joystick with a gamepad mapping into {@link #STATE}; false when there is none. */
    private static boolean read() {
        for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
            if (GLFW.glfwJoystickIsGamepad(jid) && GLFW.glfwGetGamepadState(jid, STATE)) return true;
        }
        return false;
    }

    private static float valueOf(int code) {
        if (code < GamepadCodes.AXIS) return STATE.buttons(code - GamepadCodes.BUTTON) == GLFW.GLFW_PRESS ? 1F : 0F;
        final int axis = (code - GamepadCodes.AXIS) / 2;
        float v = STATE.axes(axis);
        // A trigger rests at -1 and pulls to +1.
        if (GamepadCodes.isTrigger(axis)) v = (v + 1F) / 2F;
        return Math.max(0F, GamepadCodes.positive(code) ? v : -v);
    }
}
