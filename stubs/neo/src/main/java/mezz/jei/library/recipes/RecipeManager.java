// Stand-in for mezz.jei.library.recipes.RecipeManager: the categories, recipes and catalysts JEI read from the game's recipes.
package mezz.jei.library.recipes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.library.focus.FocusGroup;
import mezz.jei.library.gui.recipes.RecipeLayout;
import mezz.jei.library.plugins.vanilla.VanillaCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class RecipeManager implements IRecipeManager {
    private final List<RecipeHolder<?>> recipes;

    public RecipeManager(net.minecraft.world.item.crafting.RecipeManager game) {
        // The stub takes its recipes straight from the game's recipe map, while JEI gets them from
        // its plugins, including its own vanilla plugin, and can hide some.
        this.recipes = List.copyOf(game.recipeMap().values());
    }

    private static VanillaCategory category(RecipeType<?> type) {
        for (VanillaCategory c : VanillaCategory.ALL) if (c.getRecipeType() == type) return c;
        return null;
    }

    /** The category's recipes with a slot holding each focused item in its role; every one without focuses. */
    public List<RecipeHolder<?>> recipes(VanillaCategory c, Collection<? extends IFocus<?>> focuses) {
        List<RecipeHolder<?>> out = new ArrayList<>();
        for (RecipeHolder<?> h : recipes) {
            if (!c.holds(h)) continue;
            boolean all = true;
            for (IFocus<?> f : focuses) {
                boolean any = false;
                for (VanillaCategory.Slot s : c.slots(h)) any |= ((FocusGroup.Focus<?>) f).matches(s.role(), s.stacks());
                all &= any;
            }
            if (all) out.add(h);
        }
        return out;
    }

    @Override public IRecipeCategoriesLookup createRecipeCategoryLookup() {
        return new IRecipeCategoriesLookup() {
            private Collection<? extends IFocus<?>> focuses = List.of();

            @Override public IRecipeCategoriesLookup limitFocus(Collection<? extends IFocus<?>> f) {
                focuses = f;
                return this;
            }

            @Override public Stream<IRecipeCategory<?>> get() {
                return VanillaCategory.ALL.stream().filter(c -> !recipes(c, focuses).isEmpty()).map(c -> c);
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override public <R> IRecipeLookup<R> createRecipeLookup(RecipeType<R> type) {
        return new IRecipeLookup<R>() {
            private Collection<? extends IFocus<?>> focuses = List.of();

            @Override public IRecipeLookup<R> limitFocus(Collection<? extends IFocus<?>> f) {
                focuses = f;
                return this;
            }

            @Override public Stream<R> get() {
                VanillaCategory c = category(type);
                return c == null ? Stream.empty() : recipes(c, focuses).stream().map(h -> (R) h);
            }
        };
    }

    @Override public IRecipeCatalystLookup createRecipeCatalystLookup(RecipeType<?> type) {
        VanillaCategory c = category(type);
        return () -> c == null ? Stream.<ItemStack>empty() : c.catalysts().stream().map(ItemStack::copy);
    }

    @SuppressWarnings("unchecked")
    @Override public <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> category,
            T recipe, IFocusGroup focusGroup) {
        if (!(category instanceof VanillaCategory c) || !(recipe instanceof RecipeHolder<?> h) || !c.holds(h))
            return Optional.empty();
        return Optional.of((IRecipeLayoutDrawable<T>) (Object) new RecipeLayout(c, h, focusGroup));
    }
}
