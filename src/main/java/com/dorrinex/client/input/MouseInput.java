package com.dorrinex.client.input;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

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

    private static boolean down(int button) {
        final MouseHandler mouse = Minecraft.getInstance().mouseHandler;
        return switch (button) {
            case 0 -> mouse.isLeftPressed();
            case 1 -> mouse.isRightPressed();
            default -> mouse.isMiddlePressed();
        };
    }
}
