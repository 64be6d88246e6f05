/*
 * Mixin accessor on JEI's recipe layouts class that exposes its private list of layouts with
 * buttons.
 */
package net.pelsator.anrro.neo.mixin.jei;

import java.util.List;

import mezz.jei.gui.recipes.IRecipeLayoutWithButtons;
import mezz.jei.gui.recipes.RecipeGuiLayouts;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Remapping is off because JEI's field names are not Minecraft names and must not go through
 * mapping.
 */
@Mixin(value = RecipeGuiLayouts.class, remap = false)
public interface RecipeGuiLayoutsAccess {

    @Accessor("recipeLayoutsWithButtons")
    List<IRecipeLayoutWithButtons<?>> anrro$shown();
}
