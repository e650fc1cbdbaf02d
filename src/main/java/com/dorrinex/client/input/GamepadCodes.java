package com.dorrinex.client.input;

import java.util.stream.IntStream;

import org.lwjgl.glfw.GLFW;

/**
 * Gamepad buttons and axis directions as bind codes, above GLFW's key codes (which end at 348) and
 * the {@link MouseCodes}, so a steering wheel's one code per control can hold any of them.
 */
public final class GamepadCodes {
    /** The code of GLFW gamepad button {@code b} is {@code BUTTON + b}. */
    static final int BUTTON = 2000;
    /** The code of GLFW gamepad axis {@code a} is {@code AXIS + 2a}, pushed negative, or {@code AXIS + 2a + 1}, positive. */
    static final int AXIS = 2100;
    private static final String[] BUTTONS = {"A", "B", "X", "Y", "LB", "RB", "Back", "Start", "Guide", "LS", "RS",
            "Up", "Right", "Down", "Left"};
    private static final String[] AXES = {"LX", "LY", "RX", "RY", "LT", "RT"};

    private GamepadCodes() {}

    public static boolean isGamepadCode(int code) {
        return code >= BUTTON && code <= BUTTON + GLFW.GLFW_GAMEPAD_BUTTON_LAST
                || code >= AXIS && code < AXIS + 2 * AXES.length;
    }

    public static String name(int code) {
        if (code < AXIS) return BUTTONS[code - BUTTON];
        final int axis = (code - AXIS) / 2;
        // A trigger pulls one way only, so it shows with no sign.
        return AXES[axis] + (isTrigger(axis) ? "" : positive(code) ? "+" : "-");
    }

    /** Every code a gamepad can give, buttons first. */
    static int[] all() {
        return IntStream.concat(IntStream.rangeClosed(BUTTON, BUTTON + GLFW.GLFW_GAMEPAD_BUTTON_LAST),
                IntStream.range(AXIS, AXIS + 2 * AXES.length)).toArray();
    }

    static boolean isTrigger(int axis) {
        return axis >= GLFW.GLFW_GAMEPAD_AXIS_LEFT_TRIGGER;
    }

    static boolean positive(int code) {
        return (code - AXIS) % 2 == 1;
    }
}
