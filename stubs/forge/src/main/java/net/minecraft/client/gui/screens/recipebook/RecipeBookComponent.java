// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.recipebook.RecipeBookComponent: the recipe book beside a crafting screen, with its search box and page.
package net.minecraft.client.gui.screens.recipebook;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;

public class RecipeBookComponent implements GuiEventListener, Renderable {
    // Named as the port's accessor mixin reads them.
    private final RecipeBookPage recipeBookPage = new RecipeBookPage();
    private EditBox searchBox;
    private Minecraft mc;
    /**
     * Kept only in this field, so the book starts closed each time; the real book's open state
     * lives in the player's recipe book for each menu type and lasts across screens.
     */
    private boolean visible;
    private String search = "";
    private int x, y, gridW, gridH;

    public RecipeBookComponent() {}

    /** Places the book with its corner at x, y, for a crafting grid of gridW x gridH (plain name). */
    public void init(Minecraft mc, int x, int y, int gridW, int gridH) {
        this.mc = mc;
        this.x = x;
        this.y = y;
        this.gridW = gridW;
        this.gridH = gridH;
        String text = searchBox == null ? search : searchBox.value();
        searchBox = new EditBox(mc.f_91062_, x + 25, y + 14, 80, 14, Component.m_237113_("Search"));
        searchBox.m_94144_(text);
        searchBox.m_94151_(s -> fill());
        fill();
    }

    /** Whether it is open. */
    public boolean m_100385_() { return visible; }

    /** Opens it with the text in its search box (plain name: the launcher's "open recipes" calls it before the screen opens). */
    public void show(String text) {
        visible = true;
        search = text;
        if (searchBox != null) searchBox.m_94144_(text);
    }

    /** Opens or closes it (plain name). */
    public void toggle() { visible = !visible; }

    /** The crafting recipes that fit the grid and whose result's name holds the search text, on the page. */
    private void fill() {
        List<RecipeCollection> shown = new ArrayList<>();
        String q = searchBox.value().toLowerCase(Locale.ROOT);
        if (mc.f_91073_ != null) {
            // Every crafting recipe the world knows is listed, one per collection, while the real
            // book lists only recipes in the player's recipe book, grouped into collections.
            for (Recipe<?> r : mc.f_91073_.m_7465_().m_44051_()) {
                if (!(r instanceof CraftingRecipe) || r.m_5598_() || !fits(r)) continue;
                if (!r.m_8043_(RegistryAccess.f_243945_).m_41786_().getString().toLowerCase(Locale.ROOT).contains(q)) continue;
                shown.add(new RecipeCollection(List.of(r)));
            }
        }
        recipeBookPage.update(shown, x, y);
    }

    private boolean fits(Recipe<?> r) {
        if (r instanceof ShapedRecipe s) return s.m_44220_() <= gridW && s.m_44221_() <= gridH;
        return r.m_7527_().size() <= gridW * gridH;
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        if (!visible) return;
        g.m_280509_(x, y, x + 147, y + 166, 0xFFC6C6C6);
        searchBox.m_88315_(g, mx, my, partial);
        recipeBookPage.render(g, mx, my, partial);
    }

    /** While open: a press on the search box focuses it, any other press unfocuses it; presses on the book are taken. */
    @Override public boolean m_6375_(double mx, double my, int button) {
        if (!visible) return false;
        boolean box = searchBox.m_6375_(mx, my, button);
        searchBox.setFocused(box);
        // A press on a recipe button is only taken here; in the real book it asks for that recipe
        // to be placed in the grid.
        return box || recipeBookPage.hit(mx, my) || mx >= x && my >= y && mx < x + 147 && my < y + 166;
    }

    @Override public boolean m_7933_(int key, int scan, int mods) { return visible && searchBox.m_7933_(key, scan, mods); }

    @Override public boolean m_5534_(char c, int mods) { return visible && searchBox.m_5534_(c, mods); }
}
