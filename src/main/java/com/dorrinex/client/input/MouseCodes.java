package com.dorrinex.client.input;

/**
 * Mouse buttons as bind codes. They sit above GLFW's key codes (which end at 348), so a steering
 * wheel's one code per control can hold a key or a mouse button.
 */
public final class MouseCodes {
    /** The code of GLFW mouse button {@code b} is {@code BASE + b}. */
    static final int BASE = 1000;
    private static final String[] NAMES = {"LMB", "RMB", "MMB"};
    /** How many buttons bind: left, right and middle. */
    static final int BUTTONS = NAMES.length;

    private MouseCodes() {}

    public static boolean isMouseCode(int code) {
        return code >= BASE && code < BASE + BUTTONS;
    }

    public static String name(int code) {
        return NAMES[code - BASE];
    }
}
