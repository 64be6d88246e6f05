// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.crafting.ShapedRecipe: a crafting recipe laid out on a grid.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final int width, height;
    private final List<Ingredient> cells;
    private final ItemStack result;

    /** cells holds width x height places, row by row, Ingredient.EMPTY for a gap. */
    public ShapedRecipe(ResourceLocation id, int width, int height, List<Ingredient> cells, ItemStack result) {
        if (cells.size() != width * height) throw new IllegalArgumentException(id + ": " + cells.size() + " cells for " + width + "x" + height);
        this.id = id;
        this.width = width;
        this.height = height;
        this.cells = List.copyOf(cells);
        this.result = result;
    }

    /** Grid width. */
    public int m_44220_() { return width; }

    /** Grid height. */
    public int m_44221_() { return height; }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result.m_41777_(); }
    @Override public List<Ingredient> m_7527_() { return cells; }

    /** The pattern at some place on the grid, everything else on the grid empty. */
    @Override public boolean matches(CraftingContainer grid) {
        // Only the pattern as given is tried, while Minecraft also tries it mirrored left to
        // right, so a mirrored layout matches there but not here.
        for (int dx = 0; dx + width <= grid.m_39347_(); dx++)
            for (int dy = 0; dy + height <= grid.m_39346_(); dy++)
                if (at(grid, dx, dy)) return true;
        return false;
    }

    private boolean at(CraftingContainer grid, int dx, int dy) {
        for (int x = 0; x < grid.m_39347_(); x++) {
            for (int y = 0; y < grid.m_39346_(); y++) {
                ItemStack s = grid.get(x + y * grid.m_39347_());
                int px = x - dx, py = y - dy;
                Ingredient want = px >= 0 && py >= 0 && px < width && py < height ? cells.get(px + py * width) : Ingredient.EMPTY;
                if (want == Ingredient.EMPTY ? !s.m_41619_() : !want.test(s)) return false;
            }
        }
        return true;
    }
}
