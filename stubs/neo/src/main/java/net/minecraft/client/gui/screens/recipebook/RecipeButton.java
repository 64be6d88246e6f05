// Stand-in for net.minecraft.client.gui.screens.recipebook.RecipeButton: one recipe-book button and the entry it shows.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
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

    /** What the shown entry makes. */
    ItemStack result() {
        // The button always shows the one entry it was made with, while the game's button cycles
        // through the collection's entries over time.
        for (RecipeDisplayEntry e : collection.getRecipes())
            if (e.id().equals(currentRecipe)) return e.display().result().resolveForFirstStack(new ContextMap());
        return ItemStack.EMPTY;
    }

    /** A slot with the entry's result in it. */
    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(getX(), getY(), getX() + width, getY() + height, isHovered ? 0xFF9F9F9F : 0xFF8B8B8B);
        ItemStack s = result();
        g.item(s, getX() + 4, getY() + 4);
        g.itemDecorations(net.minecraft.client.Minecraft.getInstance().font, s, getX() + 4, getY() + 4);
    }
}
