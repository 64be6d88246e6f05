// Stand-in for JEI's running core: its start over the game's recipes (the plugins' registrations, then the runtime handed to them), helpers, foci, transfer handlers, ingredient list and recipe screen.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.buttons.IRecipeButtonControllerFactory;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.helpers.IStackHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferManager;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.runtime.IIngredientListOverlay;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import mezz.jei.gui.recipes.RecipesGui;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;

/**
 * A running JEI. The crafting category transfers into the crafting table's and the inventory's
 * menus; a stack's uid is its item's id.
 */
public final class JeiRuntime implements IJeiRuntime, IJeiHelpers, IStackHelper, IFocusFactory,
        IRecipeTransferManager, IIngredientListOverlay, IRecipesGui {

    private final JeiRecipes recipes;
    private final List<IRecipeButtonControllerFactory> buttons;

    private JeiRuntime(JeiRecipes recipes, List<IRecipeButtonControllerFactory> buttons) {
        this.recipes = recipes;
        this.buttons = buttons;
    }

    /** Starts over the game's recipes: each plugin's registerAdvanced, then the runtime to each one's onRuntimeAvailable (plain name: the game's loading calls it). */
    public static JeiRuntime start(List<IModPlugin> plugins, Collection<Recipe<?>> all) {
        List<IRecipeButtonControllerFactory> factories = new ArrayList<>();
        IAdvancedRegistration registration = factories::add;
        // Of JEI's registration calls, only registerAdvanced is made; the categories, recipes and
        // transfer handlers plugins register are never asked for.
        for (IModPlugin p : plugins) p.registerAdvanced(registration);
        JeiRuntime rt = new JeiRuntime(new JeiRecipes(all), List.copyOf(factories));
        for (IModPlugin p : plugins) p.onRuntimeAvailable(rt);
        return rt;
    }

    /** The runtime is withdrawn, as before a restart (plain name). */
    public static void stop(List<IModPlugin> plugins) {
        for (IModPlugin p : plugins) p.onRuntimeUnavailable();
    }

    @Override public IJeiHelpers getJeiHelpers() { return this; }
    @Override public IRecipeManager getRecipeManager() { return recipes; }
    @Override public IRecipeTransferManager getRecipeTransferManager() { return this; }
    @Override public IIngredientListOverlay getIngredientListOverlay() { return this; }
    @Override public IRecipesGui getRecipesGui() { return this; }
    @Override public IStackHelper getStackHelper() { return this; }
    @Override public IFocusFactory getFocusFactory() { return this; }

    @Override public String getUidForStack(ItemStack stack, UidContext context) {
        // The item's id alone, whatever the context or tags; JEI's uid can add subtype data.
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
    }

    private record Focus<V>(RecipeIngredientRole getRole, V value) implements IFocus<V> {}

    @Override public <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
        // The type is dropped; JEI's focus keeps it with the ingredient.
        return new Focus<>(role, ingredient);
    }

    @Override public IFocusGroup createFocusGroup(Collection<? extends IFocus<?>> foci) {
        List<IFocus<?>> all = List.copyOf(foci);
        return () -> all;
    }

    private record Transfer<C, R>(Class<?> menu, IRecipeCategory<R> category) implements IRecipeTransferHandler<C, R> {}

    @Override public <C extends AbstractContainerMenu, R> Optional<IRecipeTransferHandler<C, R>> getRecipeTransferHandler(C container, IRecipeCategory<R> category) {
        boolean crafting = category.getRecipeType().getUid().toString().equals("minecraft:crafting");
        boolean menu = container.getClass() == CraftingMenu.class || container.getClass() == InventoryMenu.class;
        return crafting && menu ? Optional.of(new Transfer<>(container.getClass(), category)) : Optional.empty();
    }

    /** The search box of the ingredient list, on JEI's recipe screen, has the focus. */
    @Override public boolean hasKeyboardFocus() {
        return Minecraft.m_91087_().f_91080_ instanceof RecipesGui g && g.searching();
    }

    @Override public void show(List<IFocus<?>> foci) {
        RecipesGui.show(recipes, buttons, foci);
    }
}
