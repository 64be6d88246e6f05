// Stand-in for mezz.jei.api.recipe.RecipeType: the id of a JEI recipe category.
package mezz.jei.api.recipe;

import net.minecraft.resources.Identifier;

public final class RecipeType<T> {
    private final Identifier uid;

    /**
     * Unlike JEI, no recipe class.
     */
    public RecipeType(Identifier uid) {
        this.uid = uid;
    }

    public Identifier getUid() { return uid; }
}
