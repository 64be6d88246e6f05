/*
 * Mixin applies this to the recipe book page, so casting a page to it exposes the page's private
 * list of recipe buttons.
 */
package net.pelsator.anrro.neo.mixin;

import java.util.List;

import net.minecraft.client.gui.screens.recipebook.RecipeBookPage;
import net.minecraft.client.gui.screens.recipebook.RecipeButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(RecipeBookPage.class)
public interface RecipeBookPageAccess {
    @Accessor("buttons")
    List<RecipeButton> anrro$buttons();
}
