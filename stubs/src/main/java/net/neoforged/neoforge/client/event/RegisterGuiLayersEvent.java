// Stand-in for NeoForge's RegisterGuiLayersEvent (host API): only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

/** Fired on the mod bus on the client, for mods to add their HUD layers. */
public class RegisterGuiLayersEvent extends Event {
    private final LayeredDraw layers;

    public RegisterGuiLayersEvent(LayeredDraw layers) {
        this.layers = layers;
    }

    /** Adds a layer drawn over every layer registered before it. */
    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) {
        layers.add(layer);
    }
}
