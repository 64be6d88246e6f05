// Stand-in for net.minecraft.client.gui.screens.recipebook.RecipeBookComponent: the recipe book beside a menu.
package net.minecraft.client.gui.screens.recipebook;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.RecipeBookMenu;
import net.minecraft.world.inventory.RecipeBookType;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;

/**
 * The book's panel (147 x 166): a search box, a page of recipe buttons (the player's collections for the
 * menu's kind of book whose result's name holds the search text) and page arrows when there are more.
 */
public class RecipeBookComponent<T extends RecipeBookMenu> {
    public static final int WIDTH = 147, HEIGHT = 166;

    private final T menu;
    private final RecipeBookPage recipeBookPage = new RecipeBookPage();
    private EditBox searchBox;
    /**
     * The book starts open on every screen in this stub, unlike the game, which opens it only when
     * the player's book settings say so and otherwise starts it closed.
     */
    private boolean visible = true;
    private int x, y, page, pages = 1;
    private final List<Button> arrows = new ArrayList<>();

    public RecipeBookComponent(T menu) {
        this.menu = menu;
    }

    public boolean isVisible() { return visible; }

    public void toggleVisibility() { visible = !visible; }

    /** Lays the book out with its top-left corner here; the search text is kept. */
    public void init(int x, int y) {
        this.x = x;
        this.y = y;
        String text = searchBox == null ? "" : searchBox.getValue();
        searchBox = new EditBox(Minecraft.getInstance().font, x + 25, y + 13, 81, 14, Component.translatable("itemGroup.search"));
        searchBox.setMaxLength(50);
        searchBox.setValue(text);
        searchBox.setResponder(t -> {
            page = 0;
            update();
        });
        // Only the search box and the page arrows are made; the game's book also has category tabs
        // and a show-craftable toggle.
        arrows.clear();
        arrows.add(Button.builder(Component.literal("<"), b -> turn(-1)).bounds(x + 38, y + 137, 12, 17).build());
        arrows.add(Button.builder(Component.literal(">"), b -> turn(1)).bounds(x + 93, y + 137, 12, 17).build());
        update();
    }

    /** The search box holds this text, as typed. */
    public void search(String text) {
        searchBox.setValue(text);
    }

    private void turn(int by) {
        page = Math.max(0, Math.min(pages - 1, page + by));
        update();
    }

    private boolean ofThisBook(RecipeCollection c) {
        var d = c.getRecipes().get(0).display();
        return menu.getRecipeBookType() == RecipeBookType.CRAFTING
                ? d instanceof ShapedCraftingRecipeDisplay || d instanceof ShapelessCraftingRecipeDisplay
                : menu.getRecipeBookType() == RecipeBookType.FURNACE && d instanceof FurnaceRecipeDisplay;
    }

    private void update() {
        String text = searchBox.getValue().toLowerCase(Locale.ROOT);
        List<RecipeCollection> found = new ArrayList<>();
        for (RecipeCollection c : Minecraft.getInstance().player.getRecipeBook().getCollections()) {
            if (!ofThisBook(c)) continue;
            RecipeButton probe = new RecipeButton(0, 0, c, c.getRecipes().get(0).id());
            if (probe.result().getHoverName().getString().toLowerCase(Locale.ROOT).contains(text)) found.add(c);
        }
        pages = Math.max(1, (found.size() + RecipeBookPage.PER_PAGE - 1) / RecipeBookPage.PER_PAGE);
        page = Math.min(page, pages - 1);
        int from = page * RecipeBookPage.PER_PAGE;
        recipeBookPage.update(found.subList(from, Math.min(found.size(), from + RecipeBookPage.PER_PAGE)), x, y);
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        g.fill(x, y, x + WIDTH, y + HEIGHT, 0xFF555555);
        g.fill(x + 1, y + 1, x + WIDTH - 1, y + HEIGHT - 1, 0xFFC6C6C6);
        searchBox.extractRenderState(g, mouseX, mouseY, partialTick);
        for (RecipeButton b : recipeBookPage.buttons()) b.extractRenderState(g, mouseX, mouseY, partialTick);
        if (pages > 1) {
            for (Button b : arrows) b.extractRenderState(g, mouseX, mouseY, partialTick);
            String p = (page + 1) + "/" + pages;
            g.text(Minecraft.getInstance().font, p, x + 73 - Minecraft.getInstance().font.width(p) / 2, y + 141,
                    0xFFFFFFFF, false);
        }
    }

    /** A click in the book: the search box takes the focus, an arrow turns the page, a recipe button takes the click. */
    public boolean mouseClicked(MouseButtonEvent event) {
        if (!visible) return false;
        searchBox.setFocused(searchBox.mouseClicked(event, false));
        if (searchBox.isFocused()) return true;
        if (pages > 1) for (Button b : arrows) if (b.mouseClicked(event, false)) return true;
        // A click on a recipe button is only consumed; the game instead fills the menu's grid with
        // that recipe or shows it as a ghost recipe.
        for (RecipeButton b : recipeBookPage.buttons()) if (b.isMouseOver(event.x(), event.y())) return true;
        return event.x() >= x && event.y() >= y && event.x() < x + WIDTH && event.y() < y + HEIGHT;
    }

    /** Keys and characters go to the search box while it has the focus. */
    public boolean keyPressed(KeyEvent event) {
        return visible && searchBox.isFocused() && searchBox.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return visible && searchBox.charTyped(event);
    }

    public boolean searchFocused() { return visible && searchBox.isFocused(); }
}
