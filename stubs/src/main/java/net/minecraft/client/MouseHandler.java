// Stand-in for Minecraft's MouseHandler (host API): which mouse buttons are held.
package net.minecraft.client;

/** Buttons are GLFW's: 0 left, 1 right, 2 middle. */
public class MouseHandler {
    private final boolean[] down = new boolean[3];

    public boolean isLeftPressed() {
        return down[0];
    }

    public boolean isRightPressed() {
        return down[1];
    }

    public boolean isMiddlePressed() {
        return down[2];
    }

    /** Stand-in only: the user presses a mouse button. */
    public void press(int button) {
        down[button] = true;
    }

    /** Stand-in only: the user lets go of a mouse button. */
    public void release(int button) {
        down[button] = false;
    }
}
