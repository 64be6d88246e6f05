// Stand-in for EMI's dev.emi.emi.widget.RecipeButtonWidget: a small button beside a recipe on EMI's screen.
package dev.emi.emi.widget;

import dev.emi.emi.api.widget.Bounds;
import dev.emi.emi.api.widget.Widget;

import net.minecraft.client.gui.GuiGraphics;

public class RecipeButtonWidget extends Widget {
    private final Bounds bounds;

    public RecipeButtonWidget(int x, int y) { this.bounds = new Bounds(x, y, 12, 12); }

    @Override public Bounds getBounds() { return bounds; }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Draws a grey square only, where EMI's recipe buttons draw icons.
        g.m_280509_(bounds.x(), bounds.y(), bounds.x() + bounds.width(), bounds.y() + bounds.height(), 0xFF8B8B8B);
    }
}
