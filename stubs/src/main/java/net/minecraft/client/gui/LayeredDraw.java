// Stand-in for Minecraft's LayeredDraw (host API): HUD layers drawn in order.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;

public class LayeredDraw {
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(Layer layer) {
        layers.add(layer);
        return this;
    }

    /** Draws every layer, each on top of the ones before it. */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers) layer.render(graphics, deltaTracker);
    }

    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
