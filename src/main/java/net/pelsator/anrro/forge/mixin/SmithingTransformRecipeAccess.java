/*
 * Mixin accessor exposing the template, base and addition ingredients a smithing transform recipe
 * keeps in private fields, read by casting the recipe to this interface.
 */
package net.pelsator.anrro.forge.mixin;

import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** A smithing transform recipe's three ingredients. */
@Mixin(SmithingTransformRecipe.class)
public interface SmithingTransformRecipeAccess {

    @Accessor("template")
    Ingredient anrro$template();

    @Accessor("base")
    Ingredient anrro$base();

    @Accessor("addition")
    Ingredient anrro$addition();
}
