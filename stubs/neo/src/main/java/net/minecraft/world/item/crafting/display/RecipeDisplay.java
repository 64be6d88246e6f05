// Stand-in for net.minecraft.world.item.crafting.display.RecipeDisplay: a recipe as the book shows it.
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
    SlotDisplay result();

    SlotDisplay craftingStation();
}
