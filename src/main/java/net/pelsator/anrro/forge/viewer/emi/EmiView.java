/*
 * Adapts one EMI recipe to the mod's RecipeView: size comes from the recipe's display size, and
 * the catalyst is the station stack given at construction. Input slots and the widget tree are
 * built lazily on first use, then cached in fields. Drawing returns false instead of throwing, so
 * a recipe that cannot render is reported to the caller.
 */
package net.pelsator.anrro.forge.viewer.emi;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.screen.WidgetGroup;

import java.util.ArrayList;
import java.util.List;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.forge.ForgeGfx;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

/**
 * EMI's wrapper of one recipe display. Drawing lays EMI's own widget tree out at
 * the origin and translates the pose to place it.
 */
final class EmiView implements RecipeView<ItemStack> {

    private final EmiRecipe recipe;
    private final ItemStack station;
    /**
     * Built once on the first draw at the origin with the display size, then reused for every
     * later draw.
     */
    private WidgetGroup widgets;
    private List<List<ItemStack>> slots;

    EmiView(EmiRecipe recipe, ItemStack station) {
        this.recipe = recipe;
        this.station = station;
    }

    @Override public int width() { return recipe.getDisplayWidth(); }

    @Override public int height() { return recipe.getDisplayHeight(); }

    @Override public ItemStack catalyst() { return station; }

    // Each EMI input ingredient with any non-empty stacks becomes one slot.
    @Override public List<List<ItemStack>> inputSlots() {
        // Three inputs where the middle one has only empty stacks give two slots, so a slot index
        // need not match an input index; the cached list itself is returned to every caller.
        if (slots == null) {
            slots = new ArrayList<>();
            for (EmiIngredient i : recipe.getInputs()) {
                List<ItemStack> all = new ArrayList<>();
                for (EmiStack stack : i.getEmiStacks()) {
                    if (!stack.getItemStack().m_41619_()) { all.add(stack.getItemStack()); }
                }
                if (!all.isEmpty()) { slots.add(all); }
            }
        }
        return slots;
    }

    @Override public boolean draw(int x, int y) {
        GuiGraphics graphics = ForgeGfx.INSTANCE.graphics();
        // Without a current graphics context nothing is drawn and false is returned.
        if (graphics == null) { return false; }
        try {
            if (widgets == null) {
                widgets = new WidgetGroup(recipe, 0, 0, width(), height());
                recipe.addWidgets(widgets);
            }
            graphics.m_280168_().m_85836_();
            try {
                graphics.m_280168_().m_252880_(x, y, 0.0F);
                for (Widget widget : widgets.widgets) {
                    widget.m_88315_(graphics, -1000, -1000, 0.0F); // off-screen mouse: no hover
                }
            } finally {
                // Runs even when a widget throws, so the translation is closed before the catch
                // turns the error into false.
                graphics.m_280168_().m_85849_();
            }
            return true;
        } catch (Throwable error) {
            return false;
        }
    }
}
