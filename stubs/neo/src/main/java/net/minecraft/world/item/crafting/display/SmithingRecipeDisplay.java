// Stand-in for net.minecraft.world.item.crafting.display.SmithingRecipeDisplay: a smithing recipe.
package net.minecraft.world.item.crafting.display;

public record SmithingRecipeDisplay(SlotDisplay template, SlotDisplay base, SlotDisplay addition, SlotDisplay result,
        SlotDisplay craftingStation) implements RecipeDisplay {
}
