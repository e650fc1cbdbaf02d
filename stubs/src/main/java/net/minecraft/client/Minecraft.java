// Stand-in for Minecraft's Minecraft (host API): the one client, which the host fills in.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /** The scaled window screens are laid out in, in GUI pixels (854x480 at GUI scale 2). */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable Screen screen;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Shows {@code screen} (null closes the current one), laying it out for the window. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
