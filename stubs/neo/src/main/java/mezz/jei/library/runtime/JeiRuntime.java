// Stand-in for mezz.jei.library.runtime.JeiRuntime: JEI's runtime over the world's recipes, and its registration of plugins.
package mezz.jei.library.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.buttons.IRecipeButtonControllerFactory;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.helpers.IStackHelper;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferManager;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.runtime.IIngredientListOverlay;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.gui.recipes.RecipeGuiLogic;
import mezz.jei.gui.recipes.RecipesGui;
import mezz.jei.library.focus.FocusGroup;
import mezz.jei.library.plugins.vanilla.VanillaCategory;
import mezz.jei.library.recipes.RecipeManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AbstractCraftingMenu;
import net.minecraft.world.inventory.FurnaceMenu;
import net.minecraft.world.item.ItemStack;

public final class JeiRuntime implements IJeiRuntime, IJeiHelpers {
    /** What the plugins registered in their advanced registration. */
    public static final class Registration implements IAdvancedRegistration {
        final List<IRecipeButtonControllerFactory> buttons = new ArrayList<>();

        @Override public void addRecipeButtonFactory(IRecipeButtonControllerFactory factory) { buttons.add(factory); }
    }

    /** The handler that moves a category's recipes into a kind of menu. */
    public record TransferHandler(Class<?> menu, IRecipeCategory<?> category) {}

    private final RecipeManager recipes;
    private final RecipesGui recipesGui;

    public JeiRuntime(net.minecraft.world.item.crafting.RecipeManager game, Registration registration) {
        this.recipes = new RecipeManager(game);
        this.recipesGui = new RecipesGui(new RecipeGuiLogic(recipes, registration.buttons));
    }

    @Override public IRecipeManager getRecipeManager() { return recipes; }

    /** Crafting recipes go into the crafting grids (the inventory's and the table's), smelting ones into a furnace. */
    @Override public IRecipeTransferManager getRecipeTransferManager() {
        return (AbstractContainerMenu menu, IRecipeCategory<?> category) ->
                category == VanillaCategory.CRAFTING && menu instanceof AbstractCraftingMenu
                        || category == VanillaCategory.SMELTING && menu instanceof FurnaceMenu
                        ? Optional.of(new TransferHandler(menu.getClass(), category)) : Optional.empty();
    }

    @Override public IRecipesGui getRecipesGui() { return recipesGui; }

    /** The stand-in shows no ingredient list, so its search field never has the keyboard. */
    @Override public IIngredientListOverlay getIngredientListOverlay() { return () -> false; }

    @Override public IJeiHelpers getJeiHelpers() { return this; }

    /** An item's uid: its id, and its data when it has any. */
    @Override public IStackHelper getStackHelper() {
        return (stack, context) -> {
            String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            return stack.getComponentsPatch().isEmpty() ? id : id + stack.getComponentsPatch();
        };
    }

    @Override public IFocusFactory getFocusFactory() { return FocusGroup.FACTORY; }

    /** The recipes screen for what makes the stack. */
    public void showOutput(ItemStack stack) {
        recipesGui.show(List.of(FocusGroup.FACTORY.createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack)));
    }
}
