// Stand-in for Minecraft's Gui (host API): the in-game HUD, which here is only the layers mods register.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class Gui {
    /** Stand-in only: the HUD layers, filled by RegisterGuiLayersEvent. */
    public final LayeredDraw layers = new LayeredDraw();

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        layers.render(graphics, deltaTracker);
    }
}
