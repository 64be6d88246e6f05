package net.pelsator.anrro.forge.mixin.jei;

import mezz.jei.gui.elements.IconButton;
import mezz.jei.gui.recipes.IRecipeGuiLogic;
import mezz.jei.gui.recipes.RecipeGuiLayouts;
import mezz.jei.gui.recipes.RecipesGui;

import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** JEI's recipe screen internals. */
@Mixin(value = RecipesGui.class, remap = false)
public interface RecipesGuiAccess {

    /**
     * Since remap is off for JEI classes, every accessor name here must equal the JEI field name.
     */
    @Accessor("layouts")
    RecipeGuiLayouts anrro$layouts();

    /** JEI's recipe logic. */
    @Accessor("logic")
    IRecipeGuiLogic anrro$logic();

    /** JEI's header next-page button. */
    @Accessor("nextPage")
    IconButton anrro$nextPage();

    /** Height of the header strip above the recipe pages. */
    @Accessor("headerHeight")
    int anrro$headerHeight();

    /** Sets the screen JEI treats as its parent. */
    @Accessor("parentScreen")
    void anrro$parent(Screen parent);
}
