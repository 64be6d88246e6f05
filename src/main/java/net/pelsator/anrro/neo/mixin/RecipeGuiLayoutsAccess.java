package net.pelsator.anrro.neo.mixin;

import java.util.List;

import mezz.jei.gui.recipes.IRecipeLayoutWithButtons;
import mezz.jei.gui.recipes.RecipeGuiLayouts;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * With remap off, field names are used as written, because they belong to JEI.
 */
@Mixin(value = RecipeGuiLayouts.class, remap = false)
public interface RecipeGuiLayoutsAccess {

    @Accessor("recipeLayoutsWithButtons")
    List<IRecipeLayoutWithButtons<?>> anrro$shown();
}
