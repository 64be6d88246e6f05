// Stand-in for JEI's mezz.jei.api.gui.ingredient.IRecipeSlotView: one slot of a layout and what it may hold.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    /** The stack shown now. */
    Optional<ItemStack> getDisplayedItemStack();

    /** Every stack it may hold. */
    Stream<ItemStack> getItemStacks();

    /** Every ingredient of the type it may hold. */
    <T> Stream<T> getIngredients(IIngredientType<T> type);
}
