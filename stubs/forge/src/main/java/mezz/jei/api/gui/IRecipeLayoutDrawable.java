// Stand-in for JEI's mezz.jei.api.gui.IRecipeLayoutDrawable: one recipe laid out by its category, placed on screen.
package mezz.jei.api.gui;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;

public interface IRecipeLayoutDrawable<R> {
    IRecipeSlotsView getRecipeSlotsView();

    void setPosition(int x, int y);

    void drawRecipe(GuiGraphics g, int mouseX, int mouseY);

    IRecipeCategory<R> getRecipeCategory();

    R getRecipe();

    /** Its area on screen, border included. */
    Rect2i getRectWithBorder();

    /** The area of its n-th side button. */
    Rect2i getSideButtonArea(int n);
}
