package net.pelsator.anrro.neo.mixin;

import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the template, base and addition ingredients out of a smithing transform recipe.
 */
@Mixin(SmithingTransformRecipe.class)
public interface SmithingTransformRecipeAccess {

	/**
	 * The quoted names must match the recipe's own field names, or the accessors fail when the
	 * mixin applies.
	 */
	@Accessor("template")
	Ingredient anrro$template();

	@Accessor("base")
	Ingredient anrro$base();

	@Accessor("addition")
	Ingredient anrro$addition();
}
