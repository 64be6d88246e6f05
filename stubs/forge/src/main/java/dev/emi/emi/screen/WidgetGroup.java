// Stand-in for EMI's dev.emi.emi.screen.WidgetGroup: one recipe on EMI's recipe screen and its widgets.
package dev.emi.emi.screen;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

public class WidgetGroup implements WidgetHolder {
    /** The recipe; null for a group that shows none. */
    public final EmiRecipe recipe;
    public final List<Widget> widgets = new ArrayList<>();
    private final int x, y, width, height;

    public WidgetGroup(EmiRecipe recipe, int x, int y, int width, int height) {
        this.recipe = recipe;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int x() { return x; }
    public int y() { return y; }
    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }

    @Override public <T extends Widget> T add(T widget) {
        widgets.add(widget);
        return widget;
    }
}
