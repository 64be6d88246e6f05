// Stand-in for EMI's dev.emi.emi.api.recipe.EmiRecipe: one recipe as EMI shows it.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Has none of EMI's default methods such as catalysts or recipe-tree support.
 */
public interface EmiRecipe {
    EmiRecipeCategory getCategory();

    ResourceLocation getId();

    List<EmiIngredient> getInputs();

    List<EmiStack> getOutputs();

    int getDisplayWidth();

    int getDisplayHeight();

    /** Adds the widgets that draw it. */
    void addWidgets(WidgetHolder widgets);

    /** The game's recipe behind it, if any. */
    default Recipe<?> getBackingRecipe() { return null; }
}
