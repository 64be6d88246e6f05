// Stand-in for JEI's recipe layout: one recipe laid out by its category at a place on screen, with its slot views, drawn slot by slot.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

/**
 * A slot shows the focus's item when it holds it in the focus's role, else its first stack. Side
 * buttons stand in a column right of the recipe, 15 apart from its top.
 */
final class JeiLayout<T> implements IRecipeLayoutDrawable<T> {

    private final IRecipeCategory<T> category;
    private final T recipe;
    private final List<View> views = new ArrayList<>();
    private int x, y;

    /** A slot and the stack it shows. */
    private record View(JeiRecipes.Slot slot, ItemStack shown) implements IRecipeSlotView {
        @Override public Optional<ItemStack> getDisplayedItemStack() { return Optional.ofNullable(shown); }

        @Override public Stream<ItemStack> getItemStacks() { return slot.stacks().stream(); }

        @SuppressWarnings("unchecked")
        @Override public <V> Stream<V> getIngredients(IIngredientType<V> type) {
            return type == VanillaTypes.ITEM_STACK ? (Stream<V>) getItemStacks() : Stream.empty();
        }
    }

    JeiLayout(IRecipeCategory<T> category, T recipe, List<IFocus<?>> foci) {
        this.category = category;
        this.recipe = recipe;
        // Slots come from the recipe itself through JeiRecipes.slots, not from the category's
        // setRecipe as in JEI, so a plugin category's own layout is ignored.
        for (JeiRecipes.Slot s : JeiRecipes.slots(recipe)) {
            ItemStack shown = s.stacks().isEmpty() ? null : s.stacks().get(0);
            for (IFocus<?> f : foci) {
                if (f.getRole() != s.role() || !(f.value() instanceof ItemStack want)) continue;
                // The shown stack stays fixed; JEI's slots cycle through their stacks over time.
                for (ItemStack i : s.stacks()) if (i.m_41720_() == want.m_41720_()) shown = i;
            }
            views.add(new View(s, shown));
        }
    }

    @Override public IRecipeSlotsView getRecipeSlotsView() {
        return role -> views.stream().filter(v -> v.slot().role() == role).<IRecipeSlotView>map(v -> v).toList();
    }

    @Override public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Each slot with the stack it shows, the output's count, and an arrow before the output. */
    @Override public void drawRecipe(GuiGraphics g, int mouseX, int mouseY) {
        // The category's background and draw are never called here, unlike JEI's layout, so
        // nothing a category paints appears.
        for (View v : views) {
            int sx = x + v.slot().x(), sy = y + v.slot().y();
            g.m_280509_(sx, sy, sx + 18, sy + 18, 0xFF373737);
            g.m_280509_(sx + 1, sy + 1, sx + 18, sy + 18, 0xFF8B8B8B);
            if (v.shown() == null) continue;
            g.m_280480_(v.shown(), sx + 1, sy + 1);
            g.m_280370_(Minecraft.m_91087_().f_91062_, v.shown(), sx + 1, sy + 1);
            if (v.slot().role() == RecipeIngredientRole.OUTPUT)
                g.m_280056_(Minecraft.m_91087_().f_91062_, "\u2192", sx - 18, sy + 5, 0xFF404040, false);
        }
    }

    @Override public IRecipeCategory<T> getRecipeCategory() { return category; }

    @Override public T getRecipe() { return recipe; }

    @Override public Rect2i getRectWithBorder() {
        return new Rect2i(x - 4, y - 4, category.getWidth() + 8, category.getHeight() + 8);
    }

    @Override public Rect2i getSideButtonArea(int n) {
        return new Rect2i(x + category.getWidth() + 6, y + n * 15, 13, 13);
    }
}
