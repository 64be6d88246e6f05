// Stand-in for net.minecraft.world.item.crafting.display.RecipeDisplayId: the number of a book entry.
package net.minecraft.world.item.crafting.display;

public record RecipeDisplayId(int index) {
}
