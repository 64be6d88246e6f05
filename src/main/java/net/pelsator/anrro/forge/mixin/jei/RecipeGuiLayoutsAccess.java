/*
 * Mixin accessor exposing JEI's list of shown layouts with buttons; remap is off because the
 * target is JEI's class, so the field name is used as written.
 */
package net.pelsator.anrro.forge.mixin.jei;

import java.util.List;

import mezz.jei.gui.recipes.IRecipeLayoutWithButtons;
import mezz.jei.gui.recipes.RecipeGuiLayouts;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The JEI recipe screen's currently shown recipe layouts. */
@Mixin(value = RecipeGuiLayouts.class, remap = false)
public interface RecipeGuiLayoutsAccess {

    @Accessor("recipeLayoutsWithButtons")
    List<IRecipeLayoutWithButtons<?>> anrro$shown();
}
