// Stand-in for mezz.jei.api.gui.IRecipeLayoutDrawable: one recipe laid out in its category's frame.
package mezz.jei.api.gui;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;

public interface IRecipeLayoutDrawable<R> {
    void setPosition(int x, int y);

    void drawRecipe(GuiGraphicsExtractor graphics, int mouseX, int mouseY);

    /** The layout with its border, on screen. */
    Rect2i getRectWithBorder();

    /** The place of the layout's nth side button. */
    Rect2i getSideButtonArea(int index);

    IRecipeSlotsView getRecipeSlotsView();

    IRecipeCategory<R> getRecipeCategory();

    R getRecipe();
}
