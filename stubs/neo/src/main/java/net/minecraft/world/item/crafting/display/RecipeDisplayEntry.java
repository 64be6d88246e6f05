// Stand-in for net.minecraft.world.item.crafting.display.RecipeDisplayEntry: one entry of the recipe book.
package net.minecraft.world.item.crafting.display;

public record RecipeDisplayEntry(RecipeDisplayId id, RecipeDisplay display) {
}
