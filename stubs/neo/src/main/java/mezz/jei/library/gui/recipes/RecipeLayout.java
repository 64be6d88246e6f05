// Stand-in for mezz.jei.library.gui.recipes.RecipeLayout: one recipe laid out by its category, at a place on the screen.
package mezz.jei.library.gui.recipes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.focus.FocusGroup;
import mezz.jei.library.plugins.vanilla.VanillaCategory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** The slots show the focused item where it fits, else their first; side buttons stack down the layout's right. */
public final class RecipeLayout implements IRecipeLayoutDrawable<RecipeHolder<?>>, IRecipeSlotsView {
    private final VanillaCategory category;
    private final RecipeHolder<?> recipe;
    private final List<SlotView> slots = new ArrayList<>();
    private int x, y;

    public RecipeLayout(VanillaCategory category, RecipeHolder<?> recipe, IFocusGroup focus) {
        this.category = category;
        this.recipe = recipe;
        for (VanillaCategory.Slot s : category.slots(recipe)) {
            // The slot keeps one fixed stack for good: the last stack that matches a focus, or
            // else the first stack. JEI instead cycles a slot's stacks over time.
            ItemStack shown = s.stacks().isEmpty() ? ItemStack.EMPTY : s.stacks().get(0);
            for (IFocus<?> f : focus.getAllFocuses())
                for (ItemStack st : s.stacks())
                    if (f instanceof FocusGroup.Focus<?> ff && ff.matches(s.role(), List.of(st))) shown = st;
            slots.add(new SlotView(s, shown));
        }
    }

    @Override public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The border, each slot with its shown item, and the arrow to the result. */
    @Override public void drawRecipe(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.fill(x - 4, y - 4, x + category.getWidth() + 4, y + category.getHeight() + 4, 0xFFC6C6C6);
        var font = Minecraft.getInstance().font;
        for (SlotView s : slots) {
            Rect2i a = s.getAreaIncludingBackground();
            g.fill(a.getX(), a.getY(), a.getX() + 18, a.getY() + 18, 0xFF8B8B8B);
            g.item(s.shown, a.getX() + 1, a.getY() + 1);
            g.itemDecorations(font, s.shown, a.getX() + 1, a.getY() + 1);
            if (s.slot.role() == RecipeIngredientRole.OUTPUT)
                g.text(font, "\u2192", a.getX() - 16, a.getY() + 5, 0xFF404040, false);
        }
    }

    @Override public Rect2i getRectWithBorder() {
        return new Rect2i(x - 4, y - 4, category.getWidth() + 8, category.getHeight() + 8);
    }

    @Override public Rect2i getSideButtonArea(int index) {
        return new Rect2i(x + category.getWidth() + 6, y - 4 + 14 * index, 13, 13);
    }

    @Override public IRecipeSlotsView getRecipeSlotsView() { return this; }

    @Override public List<IRecipeSlotView> getSlotViews(RecipeIngredientRole role) {
        List<IRecipeSlotView> out = new ArrayList<>();
        for (SlotView s : slots) if (s.slot.role() == role) out.add(s);
        return out;
    }

    @Override public IRecipeCategory<RecipeHolder<?>> getRecipeCategory() { return category; }

    @Override public RecipeHolder<?> getRecipe() { return recipe; }

    /** The slot under the mouse, if any. */
    public Optional<IRecipeSlotView> slotAt(double mx, double my) {
        for (SlotView s : slots) {
            Rect2i a = s.getAreaIncludingBackground();
            if (mx >= a.getX() && my >= a.getY() && mx < a.getX() + a.getWidth() && my < a.getY() + a.getHeight())
                return Optional.of(s);
        }
        return Optional.empty();
    }

    private final class SlotView implements IRecipeSlotDrawable {
        final VanillaCategory.Slot slot;
        final ItemStack shown;

        SlotView(VanillaCategory.Slot slot, ItemStack shown) {
            this.slot = slot;
            this.shown = shown;
        }

        @Override public Stream<ItemStack> getItemStacks() { return slot.stacks().stream(); }

        @Override public Optional<ItemStack> getDisplayedItemStack() {
            return shown.isEmpty() ? Optional.empty() : Optional.of(shown);
        }

        @SuppressWarnings("unchecked")
        @Override public <T> Stream<T> getIngredients(IIngredientType<T> type) {
            return type == VanillaTypes.ITEM_STACK ? (Stream<T>) getItemStacks() : Stream.empty();
        }

        @Override public boolean isEmpty() { return slot.stacks().isEmpty(); }

        @Override public Rect2i getAreaIncludingBackground() {
            return new Rect2i(x + slot.x(), y + slot.y(), 18, 18);
        }
    }
}
