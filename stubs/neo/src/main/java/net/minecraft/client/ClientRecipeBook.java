// Stand-in for net.minecraft.client.ClientRecipeBook: the recipes the player's book shows, grouped.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.recipebook.RecipeCollection;
import net.minecraft.util.context.ContextMap;
import net.minecraft.world.item.crafting.display.RecipeDisplayEntry;

public class ClientRecipeBook {
    private final List<RecipeCollection> collections = new ArrayList<>();

    /** The groups, live: the server's entries are added here as they arrive. */
    public List<RecipeCollection> getCollections() { return collections; }

    /** The server's entries arrive: one group for each kind of display and item made, in order of arrival. */
    public void add(List<RecipeDisplayEntry> entries) {
        // Entries are grouped by display class and result item in this stub, while Minecraft
        // groups them by their recipe book category and recipe group.
        Map<String, List<RecipeDisplayEntry>> groups = new LinkedHashMap<>();
        for (RecipeDisplayEntry e : entries) {
            String key = e.display().getClass().getSimpleName() + " "
                    + e.display().result().resolveForFirstStack(new ContextMap()).getItem();
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
        }
        for (List<RecipeDisplayEntry> g : groups.values()) collections.add(new RecipeCollection(g));
    }
}
