/*
 * Mixin applies this to the abstract recipe-book screen, so any screen built on it can be cast
 * here to read its private recipe book component.
 */
package net.pelsator.anrro.neo.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The recipe-book screen's component. */
@Mixin(AbstractRecipeBookScreen.class)
public interface RecipeBookScreenAccess {
    @Accessor("recipeBookComponent")
    RecipeBookComponent<?> anrro$book();
}
