/*
 * Adapts one built-in crafting recipe into a recipe panel. The constructor decodes the input grid
 * and chooses a column and row layout from the display kind. Every other method indexes that same
 * row-major grid at the shared 18-pixel slot pitch. draw paints the cells, cycles multi-item cells
 * once per wall-clock second, and places an arrow and the result cell, vertically centred, to the
 * right of the grid.
 */
package net.pelsator.anrro.neo.viewer.vanilla;

import java.util.ArrayList;
import java.util.List;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.neo.NeoGfx;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapelessCraftingRecipeDisplay;

/** A built-in crafting recipe as a {@link RecipeView}: input grid, arrow and result slot. */
final class VanillaView implements RecipeView<ItemStack> {
    /**
     * SLOT is the cell size in pixels; ARROW is the horizontal gap kept between the grid and the
     * result cell.
     */
    private static final int SLOT = 18, ARROW = 24;

    private final ItemStack output;
    private final ItemStack station;
    /** Decoded grid, cols x rows, row-major; an empty list is an empty slot. */
    private final List<List<ItemStack>> grid;
    private final int cols, rows;
    private List<List<ItemStack>> slots;                 // dense view of the non-empty slots only

    VanillaView(VanillaViewer.VRecipe r, ItemStack station) {
        this.output = VanillaViewer.result(r);
        this.station = station;
        this.grid = VanillaViewer.inputs(r.display());
        if (r.display() instanceof ShapedCraftingRecipeDisplay s) {
            this.cols = s.width();
            this.rows = s.height();
        } else if (r.display() instanceof ShapelessCraftingRecipeDisplay) {
            // fill row by row, at most three ingredients wide
            this.cols = Math.min(3, Math.max(1, grid.size()));
            // (size + 2) / 3 rounds up, so 7 ingredients give 3 columns and 3 rows; with no
            // ingredients the layout is still 1x1.
            this.rows = Math.max(1, (grid.size() + 2) / 3);
        } else {
            // any other recipe shown as the flat row of its ingredients
            this.cols = Math.max(1, grid.size());
            this.rows = 1;
        }
    }

    /**
     * A 3x3 grid gives 3*18 + 24 + 18 = 96 pixels.
     */
    @Override public int width() { return cols * SLOT + ARROW + SLOT; }
    @Override public int height() { return rows * SLOT; }
    @Override public ItemStack catalyst() { return station; }

    @Override
    public java.util.List<java.util.List<ItemStack>> inputSlots() {
        // Built on the first call and cached, so later calls return the same list.
        if (slots == null) {
            slots = new java.util.ArrayList<>();
            for (java.util.List<ItemStack> l : grid) if (!l.isEmpty()) slots.add(l);
        }
        return slots;
    }

    @Override
    public java.util.List<int[]> inputPlaces() {
        java.util.List<int[]> out = new java.util.ArrayList<>();
        // Non-empty entries come in the same order as inputSlots; each position is 1 pixel inside
        // its cell, and the third value is the count of the first alternative.
        for (int i = 0; i < cols * rows && i < grid.size(); i++) {
            if (!grid.get(i).isEmpty())
                out.add(new int[]{(i % cols) * SLOT + 1, (i / cols) * SLOT + 1, grid.get(i).get(0).getCount()});
        }
        return out;
    }

    @Override
    public boolean draw(int x, int y) {
        GuiGraphicsExtractor g = NeoGfx.INSTANCE.graphics();
        // Without a graphics context nothing is drawn and false is returned.
        if (g == null) return false;
        long turn = Util.getMillis() / 1000L;             // cycle each multi-item slot once a second

        for (int i = 0; i < cols * rows; i++) {
            int sx = x + (i % cols) * SLOT, sy = y + (i / cols) * SLOT;
            slot(g, sx, sy);
            List<ItemStack> in = i < grid.size() ? grid.get(i) : List.of();
            // Cells past the grid's size stay empty; with 3 alternatives at second 7, alternative
            // 7 % 3 = 1 is shown.
            if (!in.isEmpty()) g.item(in.get((int) (turn % in.size())), sx + 1, sy + 1);
        }
        // oy centres the result vertically: 3 rows give (54 - 18) / 2 = 18.
        int ax = x + cols * SLOT, oy = y + (rows * SLOT - SLOT) / 2;
        g.text(Minecraft.getInstance().font, "\u2192", ax + 8, oy + SLOT / 2 - 4, 0xFF404040, false);
        slot(g, ax + ARROW, oy);
        g.item(output, ax + ARROW + 1, oy + 1);
        g.itemDecorations(Minecraft.getInstance().font, output, ax + ARROW + 1, oy + 1);
        return true;
    }

    /** The classic Minecraft inventory cell. */
    private static void slot(GuiGraphicsExtractor g, int x, int y) {
        // A grey fill with dark top and left edges and white bottom and right edges makes the cell
        // look sunken.
        g.fill(x, y, x + SLOT, y + SLOT, 0xFF8B8B8B);
        g.fill(x, y, x + SLOT - 1, y + 1, 0xFF373737);
        g.fill(x, y, x + 1, y + SLOT - 1, 0xFF373737);
        g.fill(x + 1, y + SLOT - 1, x + SLOT, y + SLOT, 0xFFFFFFFF);
        g.fill(x + SLOT - 1, y + 1, x + SLOT, y + SLOT, 0xFFFFFFFF);
    }
}
