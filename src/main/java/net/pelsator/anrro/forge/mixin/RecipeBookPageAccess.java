/*
 * Mixin accessor exposing a recipe book page's private list of recipe buttons, reached by casting
 * the page to this interface.
 */
package net.pelsator.anrro.forge.mixin;

import java.util.List;

import net.minecraft.client.gui.screens.recipebook.RecipeBookPage;
import net.minecraft.client.gui.screens.recipebook.RecipeButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** A recipe-book page's entry buttons. */
@Mixin(RecipeBookPage.class)
public interface RecipeBookPageAccess {

    @Accessor("buttons")
    List<RecipeButton> anrro$buttons();
}
