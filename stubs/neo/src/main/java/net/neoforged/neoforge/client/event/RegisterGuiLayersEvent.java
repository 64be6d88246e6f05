// Stand-in for net.neoforged.neoforge.client.event.RegisterGuiLayersEvent: mods add their HUD layers.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event {
    private final Map<Identifier, GuiLayer> layers;

    /** Layers go into the map in drawing order, the first drawn first. */
    public RegisterGuiLayersEvent(Map<Identifier, GuiLayer> layers) {
        this.layers = layers;
    }

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        if (layers.containsKey(id)) throw new IllegalArgumentException("Duplicate GUI layer " + id);
        layers.put(id, layer);
    }
}
