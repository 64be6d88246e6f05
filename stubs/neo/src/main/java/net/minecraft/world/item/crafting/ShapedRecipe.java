// Stand-in for net.minecraft.world.item.crafting.ShapedRecipe: a grid pattern of ingredients, mirrored or not.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    /** Row by row; null is a blank cell. */
    private final List<Ingredient> pattern;
    private final ItemStack result;

    public ShapedRecipe(int width, int height, List<Ingredient> pattern, ItemStack result) {
        this.width = width;
        this.height = height;
        this.pattern = new ArrayList<>(pattern);
        this.result = result;
    }

    @Override public boolean matches(CraftingInput in) {
        // The pattern is slid over the whole untrimmed grid, where Minecraft compares it once with
        // an input already trimmed to its filled area.
        for (int dx = 0; dx + width <= in.width(); dx++)
            for (int dy = 0; dy + height <= in.height(); dy++)
                if (matches(in, dx, dy, false) || matches(in, dx, dy, true)) return true;
        return false;
    }

    private boolean matches(CraftingInput in, int dx, int dy, boolean mirrored) {
        for (int x = 0; x < in.width(); x++) {
            for (int y = 0; y < in.height(); y++) {
                int px = x - dx, py = y - dy;
                Ingredient want = null;
                if (px >= 0 && py >= 0 && px < width && py < height)
                    want = pattern.get((mirrored ? width - 1 - px : px) + py * width);
                ItemStack have = in.getItem(x, y);
                if (want == null ? !have.isEmpty() : !want.test(have)) return false;
            }
        }
        return true;
    }

    @Override public ItemStack assemble(CraftingInput input) { return result.copy(); }

    @Override public List<RecipeDisplay> display() {
        List<SlotDisplay> slots = new ArrayList<>();
        for (Ingredient i : pattern) slots.add(i == null ? SlotDisplay.Empty.INSTANCE : i.display());
        return List.of(new ShapedCraftingRecipeDisplay(width, height, slots, new SlotDisplay.ItemStackSlotDisplay(result),
                new SlotDisplay.ItemStackSlotDisplay(new ItemStack(Items.CRAFTING_TABLE))));
    }
}
