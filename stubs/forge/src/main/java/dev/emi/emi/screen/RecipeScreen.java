// Stand-in for EMI's dev.emi.emi.screen.RecipeScreen: EMI's recipe screen: a panel showing a page of recipe groups.
package dev.emi.emi.screen;

import dev.emi.emi.api.widget.Bounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RecipeScreen extends Screen {
    /** The screen it was opened over, closed back to. */
    public Screen old;
    // Named as the port reads it by reflection.
    private final List<WidgetGroup> currentPage = new ArrayList<>();
    private Bounds bounds = new Bounds(0, 0, 0, 0);

    public RecipeScreen(Screen old) {
        super(Component.m_237113_("Recipes"));
        this.old = old;
    }

    /** The panel's area on screen. */
    public Bounds getBounds() { return bounds; }

    @Override public void m_7379_() { f_96541_.m_91152_(old); }
}
