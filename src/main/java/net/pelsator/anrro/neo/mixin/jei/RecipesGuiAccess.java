/*
 * Mixin accessor on JEI's recipes screen: casting the screen to it reads the layouts, logic,
 * next-page button and header height, and replaces the parent screen.
 */
package net.pelsator.anrro.neo.mixin.jei;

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
     * A void accessor taking one argument is a setter, so this overwrites the parentScreen field
     * instead of reading it.
     */
    @Accessor("parentScreen")
    void anrro$parent(Screen parent);
}
