// Stand-in for net.neoforged.neoforge.client.gui.GuiLayer: one layer of the HUD, drawn each frame.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface GuiLayer {
    void render(GuiGraphicsExtractor graphics, DeltaTracker delta);
}
