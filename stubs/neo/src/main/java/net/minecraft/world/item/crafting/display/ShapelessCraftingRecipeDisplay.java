// Stand-in for net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay: a grid recipe in any order.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapelessCraftingRecipeDisplay(List<SlotDisplay> ingredients, SlotDisplay result,
        SlotDisplay craftingStation) implements RecipeDisplay {
}
