// Stand-in for Minecraft's Window (host API): the game window, with the keys held down on it.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;

/** No real window opens: the keys held are whatever {@link #press} and {@link #release} said. */
public final class Window {
    private final Set<Integer> down = new HashSet<>();

    /** The window's GLFW handle; the stand-in's one window has no native handle behind it. */
    public long getWindow() {
        return 1L;
    }

    /** Stand-in only: the user presses a GLFW key; it is down, and the open screen gets it, as the host's keyboard handler does. */
    public void press(int key) {
        down.add(key);
        if (Minecraft.getInstance().screen != null) Minecraft.getInstance().screen.keyPressed(key, 0, 0);
    }

    /** Stand-in only: the user lets go of a GLFW key. */
    public void release(int key) {
        down.remove(key);
    }

    boolean isDown(int key) {
        return down.contains(key);
    }
}
