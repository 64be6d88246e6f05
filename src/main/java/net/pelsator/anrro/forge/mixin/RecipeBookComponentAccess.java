/*
 * Mixin accessor exposing the recipe book component's private page and search box; callers cast a
 * component to this interface and call the anrro$ methods.
 */
package net.pelsator.anrro.forge.mixin;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.RecipeBookPage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The vanilla recipe book's current page and search box. */
@Mixin(RecipeBookComponent.class)
public interface RecipeBookComponentAccess {

    @Accessor("recipeBookPage")
    RecipeBookPage anrro$page();

    @Accessor("searchBox")
    EditBox anrro$search();
}
