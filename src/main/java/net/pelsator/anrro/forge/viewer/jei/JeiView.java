/*
 * Wraps a JEI recipe layout as a RecipeView. Width, height and catalyst are fixed at construction.
 * Input slots are read once from the layout's input slot views, and drawing moves the layout to
 * the requested spot and renders it with ForgeGfx's current graphics.
 */
package net.pelsator.anrro.forge.viewer.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.forge.ForgeGfx;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/** A recipe on a screen, drawn by JEI's own layout at a given spot. */
final class JeiView implements RecipeView<ItemStack> {

    final IRecipeLayoutDrawable<?> layout;
    private final int width, height;
    private final ItemStack catalyst;
    private List<List<ItemStack>> slots;

    JeiView(IRecipeLayoutDrawable<?> layout, int width, int height, ItemStack catalyst) {
        this.layout = layout;
        this.width = width;
        this.height = height;
        // A null catalyst is stored as ItemStack.f_41583_.
        this.catalyst = catalyst != null ? catalyst : ItemStack.f_41583_;
    }

    @Override
    public int width() { return width; }

    @Override
    public int height() { return height; }

    @Override
    public ItemStack catalyst() { return catalyst; }

    @Override
    public List<List<ItemStack>> inputSlots() {
        // Built on the first call and cached, so later changes to the layout's slots are not seen.
        if (slots == null) {
            slots = new ArrayList<>();
            for (IRecipeSlotView v : layout.getRecipeSlotsView().getSlotViews(RecipeIngredientRole.INPUT)) {
                List<ItemStack> all = new ArrayList<>();
                v.getDisplayedItemStack().ifPresent(all::add);
                // The displayed stack comes first; the rest follow, except the very same object as
                // the displayed stack and stacks whose m_41619_ is true. Slots left empty are
                // dropped, so indexes may not match JEI's slot order.
                v.getItemStacks().forEach(s -> { if (!s.m_41619_() && (all.isEmpty() || all.get(0) != s)) all.add(s); });
                if (!all.isEmpty()) slots.add(all);
            }
        }
        return slots;
    }

    @Override
    public boolean draw(int x, int y) {
        GuiGraphics g = ForgeGfx.INSTANCE.graphics();
        // Returns false without drawing when ForgeGfx has no graphics, and likewise when JEI
        // throws while drawing.
        if (g == null) return false;
        try {
            layout.setPosition(x, y);
            layout.drawRecipe(g, -1, -1);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
