// Stand-in for JEI's recipe registry: the categories crafting, smelting and smithing made from the game's recipes, with their catalysts, looked up by focus and laid out.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;

/**
 * The recipe manager of a running JEI. A recipe matches a focus when a slot of the focus's role
 * holds the focus's item; a category matches when one of its recipes does.
 */
public final class JeiRecipes implements IRecipeManager {

    /** One slot of a laid-out recipe: its role, place in the layout and the stacks it may hold. */
    public record Slot(RecipeIngredientRole role, int x, int y, List<ItemStack> stacks) {}

    /** A category: its type, title, size, catalyst (also its icon) and recipes. */
    public static final class Category<T> implements IRecipeCategory<T> {
        private final RecipeType<T> type;
        private final Component title;
        private final int width, height;
        final ItemStack catalyst;
        final List<T> recipes = new ArrayList<>();

        Category(String path, String title, int width, int height, Item catalyst) {
            this.type = new RecipeType<>(new ResourceLocation("minecraft", path));
            this.title = Component.m_237113_(title);
            this.width = width;
            this.height = height;
            this.catalyst = new ItemStack(catalyst);
        }

        @Override public RecipeType<T> getRecipeType() { return type; }
        @Override public Component getTitle() { return title; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }

        @Override public IDrawable getIcon() {
            return new IDrawable() {
                public int getWidth() { return 16; }
                public int getHeight() { return 16; }
                public void draw(GuiGraphics g, int x, int y) { g.m_280480_(catalyst, x, y); }
            };
        }
    }

    private final List<Category<?>> categories;

    /** The categories over the game's recipes (those made in code or missing an item left out). */
    public JeiRecipes(Collection<Recipe<?>> all) {
        Category<CraftingRecipe> crafting = new Category<>("crafting", "Crafting", 116, 54, Items.f_41960_);
        Category<SmeltingRecipe> smelting = new Category<>("smelting", "Smelting", 82, 54, Items.f_41962_);
        Category<SmithingTransformRecipe> smithing = new Category<>("smithing", "Smithing", 108, 18, Items.f_42775_);
        for (Recipe<?> r : all) {
            if (r.m_5598_() || r.m_142505_()) continue;
            if (r instanceof CraftingRecipe c) crafting.recipes.add(c);
            else if (r instanceof SmeltingRecipe s) smelting.recipes.add(s);
            else if (r instanceof SmithingTransformRecipe s) smithing.recipes.add(s);
        }
        // Only these three categories exist; JEI also registers others, such as stonecutting and
        // blasting, and the categories plugins add, none of which appear here.
        categories = List.of(crafting, smelting, smithing);
    }

    /** The slots of a recipe as its category lays it out: inputs, then the output. */
    static List<Slot> slots(Object recipe) {
        List<Slot> out = new ArrayList<>();
        Recipe<?> r = (Recipe<?>) recipe;
        ItemStack result = r.m_8043_(RegistryAccess.f_243945_);
        if (r instanceof CraftingRecipe) {
            List<Ingredient> in = r.m_7527_();
            int w = r instanceof ShapedRecipe s ? s.m_44220_() : 3;
            for (int i = 0; i < 9; i++) {
                int at = i % 3 < w ? i / 3 * w + i % 3 : -1;
                out.add(new Slot(RecipeIngredientRole.INPUT, i % 3 * 18, i / 3 * 18,
                        at >= 0 && at < in.size() ? List.of(in.get(at).m_43908_()) : List.of()));
            }
            out.add(new Slot(RecipeIngredientRole.OUTPUT, 94, 18, List.of(result)));
        } else if (r instanceof SmithingTransformRecipe s) {
            List<Ingredient> in = s.parts();
            for (int i = 0; i < 3; i++) out.add(new Slot(RecipeIngredientRole.INPUT, i * 18, 0, List.of(in.get(i).m_43908_())));
            out.add(new Slot(RecipeIngredientRole.OUTPUT, 90, 0, List.of(result)));
        } else {
            out.add(new Slot(RecipeIngredientRole.INPUT, 0, 0, List.of(r.m_7527_().get(0).m_43908_())));
            out.add(new Slot(RecipeIngredientRole.OUTPUT, 60, 18, List.of(result)));
        }
        return out;
    }

    /** Whether a slot of the focus's role holds the focus's item. */
    static boolean matches(Object recipe, IFocus<?> focus) {
        if (!(focus.value() instanceof ItemStack want)) return false;
        for (Slot s : slots(recipe)) {
            if (s.role() != focus.getRole()) continue;
            // Compares items only, ignoring tags; JEI matches by ingredient uid, which can tell
            // subtypes such as potions apart.
            for (ItemStack i : s.stacks()) if (!i.m_41619_() && i.m_41720_() == want.m_41720_()) return true;
        }
        return false;
    }

    private static boolean all(Object recipe, Collection<? extends IFocus<?>> foci) {
        for (IFocus<?> f : foci) if (!matches(recipe, f)) return false;
        return true;
    }

    @Override public IRecipeCategoriesLookup createRecipeCategoryLookup() {
        return new IRecipeCategoriesLookup() {
            private Collection<? extends IFocus<?>> foci = List.of();

            @Override public IRecipeCategoriesLookup limitFocus(Collection<? extends IFocus<?>> f) {
                foci = f;
                return this;
            }

            @Override public Stream<IRecipeCategory<?>> get() {
                // A category matches only through its recipes' slots; JEI also lists a category
                // with all its recipes when the focus is its catalyst.
                return categories.stream().filter(c -> c.recipes.stream().anyMatch(r -> all(r, foci))).map(c -> c);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> Category<T> category(RecipeType<T> type) {
        for (Category<?> c : categories) if (c.getRecipeType().equals(type)) return (Category<T>) c;
        throw new IllegalArgumentException("no category " + type.getUid());
    }

    @Override public <T> IRecipeLookup<T> createRecipeLookup(RecipeType<T> type) {
        Category<T> c = category(type);
        return new IRecipeLookup<T>() {
            private Collection<? extends IFocus<?>> foci = List.of();

            @Override public IRecipeLookup<T> limitFocus(Collection<? extends IFocus<?>> f) {
                foci = f;
                return this;
            }

            @Override public Stream<T> get() { return c.recipes.stream().filter(r -> all(r, foci)); }
        };
    }

    @Override public IRecipeCatalystLookup createRecipeCatalystLookup(RecipeType<?> type) {
        ItemStack catalyst = category(type).catalyst;
        return () -> Stream.of(catalyst.m_41777_());
    }

    @Override public <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> category, T recipe, IFocusGroup focus) {
        // Always present here; JEI gives empty when the recipe cannot be laid out.
        return Optional.of(new JeiLayout<>(category, recipe, focus.getAllFocuses()));
    }
}
