// Stand-in for mezz.jei.api.gui.ingredient.IRecipeSlotView: one slot of a layout and what it can show.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    /** Every item the slot can show, in order. */
    Stream<ItemStack> getItemStacks();

    /** The item shown now, if an item is. */
    Optional<ItemStack> getDisplayedItemStack();

    <T> Stream<T> getIngredients(IIngredientType<T> type);

    boolean isEmpty();
}
