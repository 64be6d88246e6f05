// Stand-in for EMI's dev.emi.emi.api.widget.Widget: a drawn part of a recipe's display.
package dev.emi.emi.api.widget;

import net.minecraft.client.gui.components.Renderable;

public abstract class Widget implements Renderable {
    protected Widget() {}

    /** Where it is, relative to the recipe's corner. */
    public abstract Bounds getBounds();
}
