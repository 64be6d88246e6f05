// Stand-in for mezz.jei.gui.recipes.RecipeGuiLayouts: the layouts the recipes screen shows on its page.
package mezz.jei.gui.recipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class RecipeGuiLayouts {
    private final List<IRecipeLayoutWithButtons<?>> recipeLayoutsWithButtons = new ArrayList<>();

    void set(List<? extends IRecipeLayoutWithButtons<?>> shown) {
        recipeLayoutsWithButtons.clear();
        recipeLayoutsWithButtons.addAll(shown);
    }

    List<IRecipeLayoutWithButtons<?>> shown() { return recipeLayoutsWithButtons; }

    void draw(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        for (IRecipeLayoutWithButtons<?> l : recipeLayoutsWithButtons) ((RecipeLayoutWithButtons<?>) l).draw(g, mouseX, mouseY);
    }

    boolean press(double mx, double my) {
        for (IRecipeLayoutWithButtons<?> l : recipeLayoutsWithButtons)
            if (((RecipeLayoutWithButtons<?>) l).press(mx, my)) return true;
        return false;
    }
}
