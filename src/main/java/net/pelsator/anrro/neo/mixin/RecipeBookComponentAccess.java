/*
 * Mixin applies this interface to the recipe book component, so casting a component to it reads
 * two otherwise private fields through the generated getters below.
 */
package net.pelsator.anrro.neo.mixin;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.RecipeBookPage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The recipe book component's page and search box. */
@Mixin(RecipeBookComponent.class)
public interface RecipeBookComponentAccess {
    @Accessor("recipeBookPage")
    RecipeBookPage anrro$page();

    @Accessor("searchBox")
    EditBox anrro$search();
}
