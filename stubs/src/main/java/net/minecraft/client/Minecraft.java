// Stand-in for Minecraft's Minecraft (host API): the one client, which the host fills in.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    /** The scaled window screens are laid out in, in GUI pixels (854x480 at GUI scale 2). */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    /** The game folder (saves, screenshots, logs); the host sets it from its launch arguments, ./run in a development run. */
    public File gameDirectory = new File("run");
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable Screen screen;
    public final Gui gui = new Gui();
    private final Window window = new Window();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    /** One client tick: the open screen's tick, then {@link ClientTickEvent.Post} on the game bus. */
    public void tick() {
        if (screen != null) screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Shows {@code screen} (null closes the current one), laying it out for the window. */
    public void setScreen(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
