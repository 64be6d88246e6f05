// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener: a screen that shows a recipe book.
package net.minecraft.client.gui.screens.recipebook;

/**
 * Lacks the real interface's recipesUpdated method.
 */
public interface RecipeUpdateListener {
    /** Its recipe book. */
    RecipeBookComponent m_5564_();
}
