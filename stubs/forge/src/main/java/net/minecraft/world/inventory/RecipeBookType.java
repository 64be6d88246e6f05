// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.RecipeBookType: which recipe book a menu shows.
package net.minecraft.world.inventory;

public enum RecipeBookType { CRAFTING, FURNACE, BLAST_FURNACE, SMOKER }
