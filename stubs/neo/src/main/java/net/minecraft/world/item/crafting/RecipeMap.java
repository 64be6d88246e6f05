// Stand-in for net.minecraft.world.item.crafting.RecipeMap: a set of recipes by id.
package net.minecraft.world.item.crafting;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

public final class RecipeMap {
    private final Map<ResourceKey<Recipe<?>>, RecipeHolder<?>> byKey = new LinkedHashMap<>();

    private RecipeMap() {}

    /**
     * This map offers only values(); the game's map also finds recipes by type and by key.
     */
    public static RecipeMap create(Iterable<RecipeHolder<?>> recipes) {
        RecipeMap m = new RecipeMap();
        for (RecipeHolder<?> h : recipes) m.byKey.put(h.id(), h);
        return m;
    }

    public Collection<RecipeHolder<?>> values() { return Collections.unmodifiableCollection(byKey.values()); }
}
