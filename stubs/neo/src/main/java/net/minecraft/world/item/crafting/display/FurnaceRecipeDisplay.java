// Stand-in for net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay: a cooking recipe and its time in ticks.
package net.minecraft.world.item.crafting.display;

public record FurnaceRecipeDisplay(SlotDisplay ingredient, SlotDisplay fuel, SlotDisplay result,
        SlotDisplay craftingStation, int duration) implements RecipeDisplay {
}
