// Stand-in for mezz.jei.gui.recipes.RecipeGuiLogic: which categories the recipes screen has for its focus, and which page of which is open.
package mezz.jei.gui.recipes;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.buttons.IRecipeButtonControllerFactory;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.library.focus.FocusGroup;
import mezz.jei.library.gui.recipes.RecipeLayout;
import mezz.jei.library.plugins.vanilla.VanillaCategory;
import mezz.jei.library.recipes.RecipeManager;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeGuiLogic implements IRecipeGuiLogic {
    private final RecipeManager recipes;
    private final List<IRecipeButtonControllerFactory> buttons;
    private IFocusGroup focus = new FocusGroup(List.of());
    private final List<VanillaCategory> categories = new ArrayList<>();
    private int category, page, perPage = 1;

    public RecipeGuiLogic(RecipeManager recipes, List<IRecipeButtonControllerFactory> buttons) {
        this.recipes = recipes;
        this.buttons = buttons;
    }

    /** The categories with recipes for the focus, the first one open; false when none has any. */
    boolean setFocus(List<IFocus<?>> focuses) {
        List<VanillaCategory> found = new ArrayList<>();
        // Only the vanilla categories are searched here, where JEI's logic asks every registered
        // category.
        for (VanillaCategory c : VanillaCategory.ALL) if (!recipes.recipes(c, focuses).isEmpty()) found.add(c);
        if (found.isEmpty()) return false;
        focus = new FocusGroup(List.copyOf(focuses));
        categories.clear();
        categories.addAll(found);
        category = 0;
        page = 0;
        return true;
    }

    VanillaCategory category() { return categories.get(category); }

    private List<RecipeHolder<?>> recipes() { return recipes.recipes(category(), focus.getAllFocuses()); }

    void perPage(int n) {
        perPage = Math.max(1, n);
        page = Math.min(page, pages() - 1);
    }

    int pages() { return Math.max(1, (recipes().size() + perPage - 1) / perPage); }

    int page() { return page; }

    int categories() { return categories.size(); }

    void turnPage(int by) { page = Math.floorMod(page + by, pages()); }

    void turnCategory(int by) {
        category = Math.floorMod(category + by, categories.size());
        page = 0;
    }

    /** The open page's recipes laid out, each with its buttons. */
    List<RecipeLayoutWithButtons<?>> layouts() {
        List<RecipeHolder<?>> all = recipes();
        List<RecipeLayoutWithButtons<?>> out = new ArrayList<>();
        for (int i = page * perPage; i < Math.min(all.size(), (page + 1) * perPage); i++)
            out.add(new RecipeLayoutWithButtons<>(new RecipeLayout(category(), all.get(i), focus), buttons));
        return out;
    }
}
