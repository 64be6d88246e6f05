/*
 * Holds one parsed recipe: its identity, output, flat input list and per-slot input options. All
 * of these are fixed at construction; only the view can change.
 */
package net.pelsator.anrro.neo;

import java.util.List;

import net.pelsator.anrro.drill.RecipeView;
import net.minecraft.world.item.ItemStack;

/** A recipe with its parsed inputs, slots and view. */
public final class NeoRecipe {

    public final Object category;
    /** Namespaced recipe identity. */
    public final String uid;
    public final String mod;
    /** The underlying recipe object. */
    public final Object recipe;
    public final ItemStack output;
    public final boolean grid;
    public final boolean modifier;
    public final boolean upgrade;
    /** Flat ingredient list. */
    public final List<ItemStack> inputs;
    /** Per-slot ingredient options. */
    public final List<List<ItemStack>> slots;
    public final int made;
    /**
     * The only non-final field; the constructor leaves it null, so it is assigned later.
     */
    public RecipeView<ItemStack> view;

    /**
     * Package-private, so recipes are built only inside this package; the lists are stored as
     * passed, not copied.
     */
    NeoRecipe(Object category, String uid, String mod, Object recipe, ItemStack output,
              boolean grid, boolean modifier, boolean upgrade,
              List<ItemStack> inputs, List<List<ItemStack>> slots, int made) {
        this.category = category;
        this.uid = uid;
        this.mod = mod;
        this.recipe = recipe;
        this.output = output;
        this.grid = grid;
        this.modifier = modifier;
        this.upgrade = upgrade;
        this.inputs = inputs;
        this.slots = slots;
        this.made = made;
    }

    /** The recipe's uid. */
    public String uid() {
        return uid;
    }
}
