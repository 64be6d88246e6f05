// Stand-in for net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay: a grid recipe with a shape.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapedCraftingRecipeDisplay(int width, int height, List<SlotDisplay> ingredients, SlotDisplay result,
        SlotDisplay craftingStation) implements RecipeDisplay {
}
