// Stand-in for net.minecraft.client.gui.screens.recipebook.RecipeBookPage: the buttons of the book's open page.
package net.minecraft.client.gui.screens.recipebook;

import java.util.ArrayList;
import java.util.List;

public class RecipeBookPage {
    private final List<RecipeButton> buttons = new ArrayList<>();
}
