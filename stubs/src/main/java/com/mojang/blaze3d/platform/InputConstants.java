// Stand-in for Minecraft's InputConstants (host API): only the members the mod calls.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

public final class InputConstants {
    private InputConstants() {
    }

    /** Whether the GLFW key is held down on the window (the stand-in has the one window). */
    public static boolean isKeyDown(long window, int key) {
        return Minecraft.getInstance().getWindow().isDown(key);
    }
}
