/*
 * Adapts a JEI recipe layout to the mod's RecipeView for item stacks. It reports a fixed size and
 * catalyst, lists the stacks of each input slot, and draws the layout at a requested position.
 */
package net.pelsator.anrro.neo;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.pelsator.anrro.drill.RecipeView;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

final class NeoView implements RecipeView<ItemStack> {

    final IRecipeLayoutDrawable<?> layout;
    private final int width;
    private final int height;
    private final ItemStack catalyst;
    private List<List<ItemStack>> slots;

    NeoView(IRecipeLayoutDrawable<?> layout, int width, int height, ItemStack catalyst) {
        this.layout = layout;
        this.width = width;
        this.height = height;
        // A null catalyst is stored as ItemStack.EMPTY, so catalyst() never returns null.
        this.catalyst = catalyst != null ? catalyst : ItemStack.EMPTY;
    }

    @Override public int width() { return width; }

    @Override public int height() { return height; }

    @Override public ItemStack catalyst() { return catalyst; }

    @Override
    public List<List<ItemStack>> inputSlots() {
        // Built once on first call and then cached, so later changes to the layout's slots are not
        // seen and the same list instance is returned every time.
        if (slots == null) {
            slots = new ArrayList<>();
            for (IRecipeSlotView v : layout.getRecipeSlotsView().getSlotViews(RecipeIngredientRole.INPUT)) {
                // displayed stack first, then the slot's other stacks without repeating that same instance
                List<ItemStack> all = new ArrayList<>();
                v.getDisplayedItemStack().ifPresent(all::add);
                v.getItemStacks().forEach(s -> {
                    // The check is by identity, so an equal but separate copy is still added. For
                    // displayed stack A and slot stacks [A, B], the result is [A, B].
                    if (!s.isEmpty() && (all.isEmpty() || all.get(0) != s)) all.add(s);
                });
                // Slots with no non-empty stacks are dropped, so list positions need not match JEI
                // slot positions.
                if (!all.isEmpty()) slots.add(all);
            }
        }
        return slots;
    }

    @Override
    public boolean draw(int x, int y) {
        GuiGraphics g = NeoGfx.INSTANCE.graphics();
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
