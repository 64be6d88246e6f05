// Stand-in for net.minecraft.client.gui.screens.recipebook.RecipeButton: one recipe-book button and the entry it shows.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public class RecipeButton extends AbstractWidget {
    private final RecipeCollection collection;
    private final RecipeDisplayId currentRecipe;

    public RecipeButton(int x, int y, RecipeCollection collection, RecipeDisplayId currentRecipe) {
        super(x, y, 25, 25, Component.empty());
        this.collection = collection;
        this.currentRecipe = currentRecipe;
    }

    public RecipeCollection getCollection() { return collection; }

    public RecipeDisplayId getCurrentRecipe() { return currentRecipe; }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractDefault(g);
    }
}
