// Stand-in for net.minecraft.world.item.crafting.AbstractCookingRecipe: one input cooked into a result over time.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public abstract class AbstractCookingRecipe implements Recipe<Object> {
    private final Ingredient input;
    private final ItemStack result;
    private final int cookingTime;

    protected AbstractCookingRecipe(Ingredient input, ItemStack result, int cookingTime) {
        this.input = input;
        this.result = result;
        this.cookingTime = cookingTime;
    }

    /** Game ticks to cook one. */
    public int cookingTime() { return cookingTime; }

    /** The station shown in the book. */
    protected abstract Item furnaceIcon();

    @Override public List<RecipeDisplay> display() {
        // The fuel slot is shown empty, unlike Minecraft, which shows any fuel there.
        return List.of(new FurnaceRecipeDisplay(input.display(), SlotDisplay.Empty.INSTANCE,
                new SlotDisplay.ItemStackSlotDisplay(result), new SlotDisplay.ItemStackSlotDisplay(new ItemStack(furnaceIcon())),
                cookingTime));
    }
}
