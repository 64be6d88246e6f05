// Stand-in for net.minecraft.world.item.crafting.ShapelessRecipe: ingredients anywhere in the grid.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public class ShapelessRecipe implements CraftingRecipe {
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    public ShapelessRecipe(List<Ingredient> ingredients, ItemStack result) {
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
    }

    /** Each stack in the grid takes a different ingredient, and every ingredient is taken. */
    @Override public boolean matches(CraftingInput in) {
        List<ItemStack> have = new ArrayList<>();
        for (ItemStack s : in.items()) if (!s.isEmpty()) have.add(s);
        return have.size() == ingredients.size() && assign(have, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> have, int i, boolean[] used) {
        if (i == have.size()) return true;
        for (int k = 0; k < used.length; k++) {
            if (used[k] || !ingredients.get(k).test(have.get(i))) continue;
            used[k] = true;
            if (assign(have, i + 1, used)) return true;
            used[k] = false;
        }
        return false;
    }

    @Override public ItemStack assemble(CraftingInput input) { return result.copy(); }

    @Override public List<RecipeDisplay> display() {
        List<SlotDisplay> slots = new ArrayList<>();
        for (Ingredient i : ingredients) slots.add(i.display());
        // The crafting table shows as a one-stack display here; the game uses an item display for
        // the station.
        return List.of(new ShapelessCraftingRecipeDisplay(slots, new SlotDisplay.ItemStackSlotDisplay(result),
                new SlotDisplay.ItemStackSlotDisplay(new ItemStack(Items.CRAFTING_TABLE))));
    }
}
