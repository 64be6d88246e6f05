/*
 * Mixin accessor over JEI's RecipesGui that reads its layouts, logic, next-page button and header
 * height fields, and writes its parentScreen field.
 */
package net.pelsator.anrro.neo.mixin;

import mezz.jei.gui.elements.IconButton;
import mezz.jei.gui.recipes.IRecipeGuiLogic;
import mezz.jei.gui.recipes.RecipeGuiLayouts;
import mezz.jei.gui.recipes.RecipesGui;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = RecipesGui.class, remap = false)
public interface RecipesGuiAccess {

    @Accessor("layouts")
    RecipeGuiLayouts anrro$layouts();

    @Accessor("logic")
    IRecipeGuiLogic anrro$logic();

    @Accessor("nextPage")
    IconButton anrro$nextPage();

    @Accessor("headerHeight")
    int anrro$headerHeight();

    /**
     * Because it is void and takes an argument, Mixin generates a setter that overwrites the field
     * rather than reading it.
     */
    @Accessor("parentScreen")
    void anrro$parent(Screen s);
}
