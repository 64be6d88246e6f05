// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.recipebook.RecipeBookPage: a page of twenty recipe buttons.
package net.minecraft.client.gui.screens.recipebook;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public class RecipeBookPage {
    // Named as the port's accessor mixin reads it.
    private final List<RecipeButton> buttons = new ArrayList<>();

    public RecipeBookPage() {
        for (int i = 0; i < 20; i++) buttons.add(new RecipeButton());
    }

    /** Shows the first twenty collections in rows of five from the book's corner; the other buttons hide (plain name). */
    void update(List<RecipeCollection> shown, int x, int y) {
        // No further pages: collections after the twentieth are never shown, while the real page
        // has arrows to turn to them.
        for (int i = 0; i < buttons.size(); i++) {
            RecipeButton b = buttons.get(i);
            b.f_93624_ = i < shown.size();
            if (b.f_93624_) b.init(shown.get(i), x + 11 + 25 * (i % 5), y + 31 + 25 * (i / 5));
        }
    }

    void render(GuiGraphics g, int mx, int my, float partial) {
        for (RecipeButton b : buttons) b.m_88315_(g, mx, my, partial);
    }

    /** Whether a shown button is under the point. */
    boolean hit(double mx, double my) {
        for (RecipeButton b : buttons) if (b.f_93624_ && b.inside(mx, my)) return true;
        return false;
    }
}
