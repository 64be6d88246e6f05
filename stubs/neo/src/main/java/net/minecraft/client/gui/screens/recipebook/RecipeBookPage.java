// Stand-in for net.minecraft.client.gui.screens.recipebook.RecipeBookPage: the buttons of the book's open page.
package net.minecraft.client.gui.screens.recipebook;

import java.util.ArrayList;
import java.util.List;

public class RecipeBookPage {
    /** Five columns of four rows. */
    static final int COLUMNS = 5, PER_PAGE = 20;

    private final List<RecipeButton> buttons = new ArrayList<>();

    /** One button for each collection of the page, from the book's top-left corner. */
    void update(List<RecipeCollection> page, int x, int y) {
        buttons.clear();
        for (int i = 0; i < page.size(); i++) {
            RecipeCollection c = page.get(i);
            buttons.add(new RecipeButton(x + 11 + 25 * (i % COLUMNS), y + 31 + 25 * (i / COLUMNS), c,
                    c.getRecipes().get(0).id()));
        }
    }

    List<RecipeButton> buttons() { return buttons; }
}
