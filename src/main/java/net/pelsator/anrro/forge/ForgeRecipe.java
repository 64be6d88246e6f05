package net.pelsator.anrro.forge;

import java.util.List;

import net.pelsator.anrro.drill.RecipeView;
import net.minecraft.world.item.ItemStack;

/**
 * One recipe: the platform recipe object it came from, its output,
 * inputs and the stacks each slot accepts, plus the normalized view.
 */
public final class ForgeRecipe {

    /** The category the recipe belongs to. */
    public final Object category;

    public final String uid;

    public final String mod;

    public final Object recipe;

    public final ItemStack output;

    public final boolean grid;

    public final boolean modifier;

    public final boolean upgrade;

    public final List<ItemStack> inputs;

    /**
     * One list per slot, holding the stacks that slot accepts.
     */
    public final List<List<ItemStack>> slots;

    /** Items one craft yields. */
    public final int made;

    /**
     * Not final; set after construction.
     */
    public RecipeView<ItemStack> view;

    ForgeRecipe(Object category, String uid, String mod, Object recipe,
            ItemStack output, boolean grid, boolean modifier, boolean upgrade,
            List<ItemStack> inputs, List<List<ItemStack>> slots,
            int made) {
        this.category = category;
        this.uid = uid;
        this.mod = mod;
        this.recipe = recipe;
        this.output = output;
        this.grid = grid;
        this.modifier = modifier;
        this.upgrade = upgrade;
        // Both lists are stored as passed, without a copy.
        this.inputs = inputs;
        this.slots = slots;
        this.made = made;
    }

    /**
     * Accessor mirroring the public uid field.
     */
    public String uid() {
        return uid;
    }
}
