// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.RecipeManager: every recipe the world knows.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class RecipeManager {
    private volatile List<Recipe<?>> recipes = List.of();

    public RecipeManager() {}

    /** Replaces every recipe, as a data reload does (plain name). */
    public void replace(Collection<? extends Recipe<?>> all) { recipes = Collections.unmodifiableList(new ArrayList<>(all)); }

    /** Every recipe. */
    public Collection<Recipe<?>> m_44051_() { return recipes; }
}
