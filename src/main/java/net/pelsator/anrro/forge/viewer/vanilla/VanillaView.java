/*
 * Turns one Minecraft recipe into a drawable card. The constructor fetches the output and the
 * ingredient lists through VanillaViewer and fixes a grid size. width and height report the card's
 * pixel size from that grid, and draw paints the ingredient cells, an arrow and the output cell.
 * Cell size and arrow gap are shared constants, so the layout math and the drawing stay in step.
 */
package net.pelsator.anrro.forge.viewer.vanilla;

import java.util.ArrayList;
import java.util.List;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.forge.ForgeGfx;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;

/** The vanilla fallback recipe view: the neutral {@link RecipeView} contract over a raw Minecraft recipe,
 *  drawn with GuiGraphics. Inputs fold to plain stacks at build time. */
final class VanillaView implements RecipeView<ItemStack> {

  private static final int SLOT = 18, ARROW = 24;

  private final ItemStack output;
  private final ItemStack station;
  private final List<List<ItemStack>> grid;
  private final int cols, rows;
  private List<List<ItemStack>> slots;

  VanillaView(Recipe<?> recipe, ItemStack station) {
    this.output = VanillaViewer.result(recipe);
    this.station = station;
    this.grid = VanillaViewer.inputs(recipe);
    // Shaped recipes use their own two dimensions. Other crafting recipes wrap at three columns: 4
    // ingredients give cols 3 and rows (4+2)/3 = 2. All other types lay their inputs in one row,
    // at least one cell wide.
    if (recipe instanceof ShapedRecipe shaped) {
      cols = shaped.m_44220_();
      rows = shaped.m_44221_();
    } else if (recipe instanceof CraftingRecipe) {
      cols = Math.min(3, Math.max(1, grid.size()));
      rows = Math.max(1, (grid.size() + cols - 1) / cols);
    } else {
      cols = Math.max(1, grid.size());
      rows = 1;
    }
  }

  /**
   * For a 3x3 grid this is 3*18 + 24 + 18 = 96 pixels wide and 3*18 = 54 tall.
   */
  @Override public int width() { return cols * SLOT + ARROW + SLOT; }
  @Override public int height() { return rows * SLOT; }
  @Override public ItemStack catalyst() { return station; }

  @Override public List<List<ItemStack>> inputSlots() {
    // Built once and cached. Empty ingredient lists, such as blank cells of shaped grids, are
    // dropped, so indices here no longer match grid positions.
    if (slots == null) {
      slots = new ArrayList<>();
      for (List<ItemStack> stacks : grid) if (!stacks.isEmpty()) slots.add(stacks);
    }
    return slots;
  }

  @Override
  public boolean draw(int x, int y) {
    GuiGraphics g = ForgeGfx.INSTANCE.graphics();
    // Returns false without drawing when ForgeGfx has no graphics context.
    if (g == null) return false;
    // Cycles through ingredient alternatives once per second
    long turn = Util.m_137550_() / 1000L;
    for (int i = 0; i < cols * rows; i++) {
      int sx = x + (i % cols) * SLOT, sy = y + (i / cols) * SLOT;
      slot(g, sx, sy);
      List<ItemStack> in = i < grid.size() ? grid.get(i) : List.of();
      // An ingredient with 3 alternatives shows index 7 % 3 = 1 at turn 7. Cells past the end of
      // the grid list are drawn as empty frames.
      if (!in.isEmpty()) g.m_280480_(in.get((int) (turn % in.size())), sx + 1, sy + 1);
    }
    // The output cell is centred vertically: with 3 rows, oy = y + (54 - 18) / 2 = y + 18.
    int ax = x + cols * SLOT, oy = y + (rows * SLOT - SLOT) / 2;
    g.m_280056_(Minecraft.m_91087_().f_91062_, "→", ax + 8, oy + 5, 0xFF404040, false);
    slot(g, ax + ARROW, oy);
    g.m_280480_(output, ax + ARROW + 1, oy + 1);
    g.m_280370_(Minecraft.m_91087_().f_91062_, output, ax + ARROW + 1, oy + 1);
    return true;
  }

  /**
   * Draws an 18-pixel frame: a grey fill, darker top and left strips, and white bottom and right
   * strips.
   */
  private static void slot(GuiGraphics g, int x, int y) {
    g.m_280509_(x, y, x + SLOT, y + SLOT, 0xFF8B8B8B);
    g.m_280509_(x, y, x + SLOT - 1, y + 1, 0xFF373737);
    g.m_280509_(x, y, x + 1, y + SLOT - 1, 0xFF373737);
    g.m_280509_(x + 1, y + SLOT - 1, x + SLOT, y + SLOT, 0xFFFFFFFF);
    g.m_280509_(x + SLOT - 1, y + 1, x + SLOT, y + SLOT, 0xFFFFFFFF);
  }
}
