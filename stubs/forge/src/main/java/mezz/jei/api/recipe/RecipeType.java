// Stand-in for JEI's mezz.jei.api.recipe.RecipeType: the id of a kind of recipe.
package mezz.jei.api.recipe;

import net.minecraft.resources.ResourceLocation;

public final class RecipeType<T> {
    private final ResourceLocation uid;

    /**
     * Takes no recipe class, unlike JEI's constructor.
     */
    public RecipeType(ResourceLocation uid) {
        this.uid = uid;
    }

    public ResourceLocation getUid() { return uid; }

    @Override public boolean equals(Object o) { return o instanceof RecipeType<?> t && t.uid.equals(uid); }

    @Override public int hashCode() { return uid.hashCode(); }
}
