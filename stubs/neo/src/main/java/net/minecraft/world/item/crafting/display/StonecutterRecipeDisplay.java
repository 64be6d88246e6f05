// Stand-in for net.minecraft.world.item.crafting.display.StonecutterRecipeDisplay: a stonecutter recipe.
package net.minecraft.world.item.crafting.display;

public record StonecutterRecipeDisplay(SlotDisplay input, SlotDisplay result, SlotDisplay craftingStation)
        implements RecipeDisplay {
}
