// Stand-in for net.minecraft.world.item.crafting.RecipeManager: the server's recipes, and the book entries made from them.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;
import net.minecraft.world.item.crafting.display.RecipeDisplayId;

public class RecipeManager {
    private final RecipeMap recipes;
    /** Every display of every recipe, numbered by its place here. */
    private final List<ServerDisplayInfo> displays = new ArrayList<>();

    public RecipeManager(Iterable<RecipeHolder<?>> recipes) {
        this.recipes = RecipeMap.create(recipes);
        for (RecipeHolder<?> h : this.recipes.values())
            for (RecipeDisplay d : h.value().display())
                displays.add(new ServerDisplayInfo(new RecipeDisplayEntry(new RecipeDisplayId(displays.size()), d), h));
    }

    public RecipeMap recipeMap() { return recipes; }

    /** The book entries the client is sent. */
    public List<ServerDisplayInfo> getDisplays() { return Collections.unmodifiableList(displays); }

    /** The recipe a book entry shows; null for an id it never gave out. */
    public ServerDisplayInfo getRecipeFromDisplay(RecipeDisplayId id) {
        return id.index() >= 0 && id.index() < displays.size() ? displays.get(id.index()) : null;
    }

    public record ServerDisplayInfo(RecipeDisplayEntry display, RecipeHolder<?> parent) {
    }
}
