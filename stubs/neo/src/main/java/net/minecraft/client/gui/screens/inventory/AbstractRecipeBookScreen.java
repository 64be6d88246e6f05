// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractRecipeBookScreen: a container screen with a recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.RecipeBookMenu;

/** While the book is open the panel moves right and the book sits to its left; a button opens and shuts it. */
public abstract class AbstractRecipeBookScreen<T extends RecipeBookMenu> extends AbstractContainerScreen<T> {
    private final RecipeBookComponent<?> recipeBookComponent;

    protected AbstractRecipeBookScreen(T menu, RecipeBookComponent<?> recipeBookComponent, Inventory inventory,
            Component title) {
        super(menu, inventory, title);
        this.recipeBookComponent = recipeBookComponent;
    }

    /** Where the book button goes, from the panel's corner and the screen's middle: {x, y}. */
    protected abstract int[] getRecipeBookButtonPosition();

    @Override protected void init() {
        super.init();
        // The panel moves right by 77 whenever the book is open, whatever the screen's width,
        // unlike the game, which leaves it centred when the screen is too narrow to hold both.
        if (recipeBookComponent.isVisible()) leftPos += 77;
        recipeBookComponent.init(leftPos - RecipeBookComponent.WIDTH - 2, topPos);
        int[] at = getRecipeBookButtonPosition();
        addRenderableWidget(Button.builder(Component.literal("Book"), b -> {
            recipeBookComponent.toggleVisibility();
            rebuildWidgets();
        }).bounds(at[0], at[1], 20, 18).build());
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        recipeBookComponent.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        return recipeBookComponent.mouseClicked(event) || super.mouseClicked(event, doubled);
    }

    @Override public boolean keyPressed(KeyEvent event) {
        return recipeBookComponent.keyPressed(event) || !recipeBookComponent.searchFocused() && super.keyPressed(event);
    }

    @Override public boolean charTyped(CharacterEvent event) {
        return recipeBookComponent.charTyped(event) || super.charTyped(event);
    }

    /** The book's search box holds this text, as typed. */
    public void searchRecipeBook(String text) {
        if (!recipeBookComponent.isVisible()) {
            recipeBookComponent.toggleVisibility();
            rebuildWidgets();
        }
        recipeBookComponent.search(text);
    }
}
