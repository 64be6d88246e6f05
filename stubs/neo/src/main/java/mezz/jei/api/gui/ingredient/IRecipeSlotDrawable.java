// Stand-in for mezz.jei.api.gui.ingredient.IRecipeSlotDrawable: a slot that is drawn, with its place.
package mezz.jei.api.gui.ingredient;

import net.minecraft.client.renderer.Rect2i;

public interface IRecipeSlotDrawable extends IRecipeSlotView {
    Rect2i getAreaIncludingBackground();
}
