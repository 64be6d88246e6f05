// Stand-in for mezz.jei.library.focus.FocusGroup: the ingredients a lookup is limited to, each in its role.
package mezz.jei.library.focus;

import java.util.Collection;
import java.util.List;

import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

public record FocusGroup(List<IFocus<?>> getAllFocuses) implements IFocusGroup {
    /** One ingredient in a role: an output to find what makes it, an input to find what uses it. */
    public record Focus<V>(RecipeIngredientRole role, IIngredientType<V> type, V value) implements IFocus<V> {
        /** Whether a slot of this role showing these stacks holds the focused item. */
        public boolean matches(RecipeIngredientRole slotRole, List<ItemStack> stacks) {
            // A focus on any ingredient other than an ItemStack never matches in this stub, while
            // JEI also matches other ingredient types, such as fluids.
            if (slotRole != role || !(value instanceof ItemStack want)) return false;
            for (ItemStack s : stacks) if (ItemStack.isSameItemSameComponents(s, want)) return true;
            return false;
        }
    }

    public static final IFocusFactory FACTORY = new IFocusFactory() {
        @Override public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V value) {
            return new Focus<>(role, type, value);
        }

        @Override public IFocusGroup createFocusGroup(Collection<? extends IFocus<?>> focuses) {
            return new FocusGroup(List.copyOf(focuses));
        }
    };
}
