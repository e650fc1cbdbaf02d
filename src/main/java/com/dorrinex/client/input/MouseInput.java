package com.dorrinex.client.input;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.lwjgl.glfw.GLFW;

/** The mouse buttons the game window holds, as {@link MouseCodes}. */
@OnlyIn(Dist.CLIENT)
public final class MouseInput {
    /** Which buttons were held at the last capture poll, so only a fresh press binds. */
    private static final boolean[] HELD = new boolean[MouseCodes.BUTTONS];

    private MouseInput() {}

    /** 1 while the code's button is held, else 0. */
    public static float value(int code) {
        return down(code - MouseCodes.BASE) ? 1F : 0F;
    }

    /** Starts a capture: a button held now binds only once let go and pressed again. */
    public static void beginCapture() {
        poll();
    }

    /** The first button pressed since the last poll, as a code, or -1. */
    public static int pollCapture() {
        return poll();
    }

    private static int poll() {
        int fresh = -1;
        for (int b = 0; b < HELD.length; b++) {
            final boolean down = down(b);
            if (down && !HELD[b] && fresh < 0) fresh = MouseCodes.BASE + b;
            HELD[b] = down;
        }
        return fresh;
    }

    /** Read from the window through GLFW, screen or not; headless, with GLFW not initialised, it reads released. */
    private static boolean down(int button) {
        return GLFW.glfwGetMouseButton(Minecraft.getInstance().getWindow().getWindow(), button) == GLFW.GLFW_PRESS;
    }
}
