/*
 * Adapts JEI's runtime to the neutral RecipeViewer calls. Each runtime-dependent method reads the
 * volatile runtime field once into a local and returns an empty, null or false answer while JEI
 * has supplied none; otherwise it builds recipe, category or catalyst lookups, mostly narrowed to
 * one item as an output. Setting the runtime clears the two caches of catalyst and transfer
 * category uids. Layout objects returned by shown() come back as opaque Objects to category,
 * recipe, output, box and taken, which cast them to IRecipeLayoutDrawable. Screen methods reach
 * JEI's GUI internals through mixin accessor interfaces.
 */
package net.pelsator.anrro.neo.viewer.jei;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.neo.viewer.RecipeViewer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** The one place that talks to JEI — its runtime, recipe types, layouts and GUIs — behind
 *  the neutral {@link RecipeViewer} API. */
public final class JeiViewer implements RecipeViewer {

    /**
     * The only instance, since the constructor is private.
     */
    public static final JeiViewer INSTANCE = new JeiViewer();
    /**
     * Volatile so a runtime set on one thread is seen by readers; each method copies it into a
     * local so the null check and later use see the same runtime.
     */
    static volatile IJeiRuntime runtime;   // the live JEI runtime, null until available

    /**
     * Maps the String form of an item's index key to the uids of the categories that item is a
     * catalyst of.
     */
    private final java.util.Map<String, java.util.Set<String>> catalysts = new java.util.HashMap<>();
    /**
     * Maps a menu class to the uids of the categories JEI has a transfer handler for in that menu.
     */
    private final java.util.Map<Class<?>, java.util.Set<String>> transfers = new java.util.HashMap<>();

    private JeiViewer() {}

    // Swaps the runtime and drops the caches built from the old one.
    static synchronized void runtime(IJeiRuntime rt) { runtime = rt; INSTANCE.catalysts.clear(); INSTANCE.transfers.clear(); }

    @Override public String name() { return "JEI"; }
    @Override public boolean ready() { return runtime != null; }

    // The item's JEI ingredient uid.
    @Override public String subtype(ItemStack s) {
        IJeiRuntime rt = runtime;
        return rt == null ? null : String.valueOf(rt.getJeiHelpers().getStackHelper().getUidForStack(s, UidContext.Ingredient));
    }

    /**
     * Wraps a single OUTPUT-role focus on the stack in a focus group, used both to narrow lookups
     * and to seed layouts.
     */
    private static IFocusGroup focus(IJeiRuntime rt, ItemStack out) {
        IFocus<ItemStack> f = rt.getJeiHelpers().getFocusFactory()
                .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, out);
        return rt.getJeiHelpers().getFocusFactory().createFocusGroup(java.util.List.of(f));
    }

    /** Categories with recipes producing this output. */
    @Override public java.util.List<Object> categories(ItemStack out) {
        IJeiRuntime rt = runtime;
        java.util.List<Object> res = new java.util.ArrayList<>();
        if (rt == null) return res;
        // Narrowing by the output focus keeps only categories holding at least one recipe that
        // produces the stack.
        rt.getRecipeManager().createRecipeCategoryLookup()
          .limitFocus(focus(rt, out).getAllFocuses()).get().forEach(res::add);
        return res;
    }

    @Override public String uid(Object category) { return ((IRecipeCategory<?>) category).getRecipeType().getUid().toString(); }

    /** Recipes in {@code category} producing {@code out}. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public java.util.List<Object> recipes(Object category, ItemStack out) {
        IJeiRuntime rt = runtime;
        if (rt == null) return java.util.List.of();
        // Copies the lookup's stream into a mutable list for the caller.
        return new java.util.ArrayList<>(rt.getRecipeManager().createRecipeLookup(((IRecipeCategory) category).getRecipeType())
                .limitFocus(focus(rt, out).getAllFocuses()).get().toList());
    }

    /** Build a fresh layout & harvest its output and input stacks; fluid inputs become
     *  buckets, computed only when asked for. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public RecipeViewer.Raw read(Object category, Object recipe, ItemStack out) {
        IJeiRuntime rt = runtime;
        if (rt == null) return null;
        IRecipeCategory cat = (IRecipeCategory) category;
        java.util.Optional<IRecipeLayoutDrawable<?>> lo = rt.getRecipeManager()
                .createRecipeLayoutDrawable(cat, recipe, focus(rt, out));
        // An empty Optional means JEI could not build a layout for this recipe, reported as null.
        if (lo.isEmpty()) return null;
        IRecipeLayoutDrawable<?> layout = lo.get();
        // Takes the namespace from the recipe holder's id when there is one, otherwise from the
        // category's uid; a holder whose id is in the "minecraft" namespace gives "minecraft".
        String mod = recipe instanceof net.minecraft.world.item.crafting.RecipeHolder<?> h
                ? h.id().identifier().getNamespace() : cat.getRecipeType().getUid().getNamespace();
        // The boolean is true only when the recipe is a holder wrapping a CraftingRecipe; the
        // fluid supplier keeps the bucket conversion from running until the caller invokes it.
        return new RecipeViewer.Raw(cat, uid(cat), mod, recipe,
                recipe instanceof net.minecraft.world.item.crafting.RecipeHolder<?> h
                        && h.value() instanceof net.minecraft.world.item.crafting.CraftingRecipe,
                stacks(layout, RecipeIngredientRole.OUTPUT), stacks(layout, RecipeIngredientRole.INPUT),
                () -> fluids(layout));
    }

    /**
     * Gives one inner list per slot of the role, in slot order, each holding every item stack that
     * slot can show; a slot without items gives an empty inner list.
     */
    private static java.util.List<java.util.List<ItemStack>> stacks(IRecipeLayoutDrawable<?> layout, RecipeIngredientRole role) {
        java.util.List<java.util.List<ItemStack>> out = new java.util.ArrayList<>();
        for (IRecipeSlotView v : layout.getRecipeSlotsView().getSlotViews(role))
            out.add(v.getItemStacks().toList());
        return out;
    }

    /**
     * Looks only at the first fluid of each input slot and turns it into its bucket item; slots
     * without a fluid, empty fluids, and fluids whose bucket item is empty add nothing.
     */
    private static java.util.List<ItemStack> fluids(IRecipeLayoutDrawable<?> layout) {
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        for (IRecipeSlotView v : layout.getRecipeSlotsView().getSlotViews(RecipeIngredientRole.INPUT)) {
            java.util.Optional<net.neoforged.neoforge.fluids.FluidStack> f = v.getIngredients(NeoForgeTypes.FLUID_STACK).findFirst();
            if (f.isEmpty() || f.get().isEmpty()) continue;
            ItemStack bucket = new ItemStack(f.get().getFluid().getBucket());
            if (!bucket.isEmpty()) out.add(bucket);
        }
        return out;
    }

    /** A drawable view of the recipe's layout, with the category's first catalyst as the station. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public RecipeView<ItemStack> view(net.pelsator.anrro.neo.NeoRecipe r) {
        IJeiRuntime rt = runtime;
        if (rt == null) return null;
        IRecipeManager rm = rt.getRecipeManager();
        IRecipeCategory cat = (IRecipeCategory) r.category;
        // Built the same way as in read, focused on the recipe's output.
        java.util.Optional<IRecipeLayoutDrawable<?>> lo = rm.createRecipeLayoutDrawable(cat, r.recipe, focus(rt, r.output));
        if (lo.isEmpty()) return null;
        // Empty when the category declares no catalyst.
        ItemStack station = rm.createRecipeCatalystLookup(cat.getRecipeType())
                .getItemStack().findFirst().orElse(ItemStack.EMPTY);
        // The view is sized by the category's declared width and height.
        return new JeiView(lo.get(), cat.getWidth(), cat.getHeight(), station);
    }

    @Override public String title(Object category) { return ((IRecipeCategory<?>) category).getTitle().getString(); }

    // Categories this stack is a catalyst of, memoized by the stack's index key;
    // cleared with the runtime.
    @Override public synchronized java.util.Set<String> catalystOf(ItemStack block) {
        IJeiRuntime rt = runtime;
        if (rt == null) return java.util.Set.of();
        // The key is computed once and reused both as the cache key and for matching every
        // catalyst stack.
        Object key = net.pelsator.anrro.neo.NeoRecipes.INDEX.key(block);
        // On a miss this scans every category's catalyst stacks and keeps those whose index key
        // equals the block's; later calls with the same key return the cached set without
        // rescanning.
        return catalysts.computeIfAbsent(String.valueOf(key), k -> {
            java.util.Set<String> s = new java.util.HashSet<>();
            try {
                IRecipeManager rm = rt.getRecipeManager();
                rm.createRecipeCategoryLookup().get().forEach(c -> rm.createRecipeCatalystLookup(c.getRecipeType())
                        .getItemStack().forEach(o -> {
                            if (net.pelsator.anrro.neo.NeoRecipes.INDEX.key(o).equals(key))
                                s.add(c.getRecipeType().getUid().toString());
                        }));
            } catch (Throwable ignored) {}
            // If a lookup throws, the set gathered so far is returned and cached as it is.
            return s;
        });
    }

    // Categories JEI can transfer into this menu, cached per container class.
    @Override public synchronized java.util.Set<String> transferInto(AbstractContainerMenu c) {
        IJeiRuntime rt = runtime;
        if (rt == null) return java.util.Set.of();
        // Cached by class rather than by menu instance, so the handler check runs against the
        // first menu of each class and later menus of that class reuse its result.
        return transfers.computeIfAbsent(c.getClass(), k -> {
            java.util.Set<String> s = new java.util.HashSet<>();
            try {
                rt.getRecipeManager().createRecipeCategoryLookup().get().forEach(cat -> {
                    if (rt.getRecipeTransferManager().getRecipeTransferHandler(c, cat).isPresent())
                        s.add(cat.getRecipeType().getUid().toString());
                });
            } catch (Throwable ignored) {}
            return s;
        });
    }

    /**
     * Not cached: every call rebuilds the map of category uid to that category's catalyst stacks.
     */
    @Override public Map<String, List<ItemStack>> catalysts() {
        IJeiRuntime rt = runtime;
        Map<String, List<ItemStack>> out = new HashMap<>();
        if (rt == null) return out;
        IRecipeManager rm = rt.getRecipeManager();
        rm.createRecipeCategoryLookup().get().forEach(c ->
                out.put(c.getRecipeType().getUid().toString(),
                        rm.createRecipeCatalystLookup(c.getRecipeType()).getItemStack().toList()));
        return out;
    }

    // Centers the category icon in a 16px square, whatever size it declares.
    @Override public net.pelsator.anrro.neo.viewer.RecipeViewer.Icon icon(String uid) {
        IJeiRuntime rt = runtime;
        if (rt == null) return null;
        // A one-element array lets the lambda below store its result.
        final net.pelsator.anrro.neo.viewer.RecipeViewer.Icon[] icon = {null};
        rt.getRecipeManager().createRecipeCategoryLookup().get().forEach(c -> {
            // If several categories match, the last one visited wins. An 18px-wide icon draws at x
            // + (16 - 18) / 2 = x - 1; a 13px one at x + 1, from integer division.
            if (c.getRecipeType().getUid().toString().equals(uid) && c.getIcon() != null) {
                mezz.jei.api.gui.drawable.IDrawable d = c.getIcon();
                icon[0] = (g, x, y) -> d.draw(g, x + (16 - d.getWidth()) / 2, y + (16 - d.getHeight()) / 2);
            }
        });
        return icon[0];
    }

    /** JEI's search filter has keyboard focus — our keys must step aside. */
    @Override public boolean searchFocused() {
        IJeiRuntime rt = runtime;
        // False while JEI is absent, so callers keep their keys then.
        return rt != null && rt.getIngredientListOverlay().hasKeyboardFocus();
    }

    /** Opens JEI's recipes GUI for this item. */
    @Override public boolean showRecipes(ItemStack item) {
        IJeiRuntime rt = runtime;
        if (rt == null) return false;
        rt.getRecipesGui().show(focus(rt, item).getAllFocuses());
        return true;
    }

    @Override public boolean recipeScreen(net.minecraft.client.gui.screens.Screen s) {
        // A plain class check, so it answers even before the runtime exists.
        return s instanceof mezz.jei.gui.recipes.RecipesGui;
    }

    // The recipe layouts JEI currently shows; empty if its internals can't be reached.
    @Override public java.util.List<Object> shown(net.minecraft.client.gui.screens.Screen s) {
        java.util.List<Object> out = new java.util.ArrayList<>();
        try {
            // The casts fail when the screen is not JEI's recipes GUI or the accessors are
            // unavailable; the catch then returns whatever layouts were gathered before the
            // failure.
            for (mezz.jei.gui.recipes.IRecipeLayoutWithButtons<?> l
                    : ((net.pelsator.anrro.neo.mixin.jei.RecipeGuiLayoutsAccess)
                    ((net.pelsator.anrro.neo.mixin.jei.RecipesGuiAccess) s).anrro$layouts()).anrro$shown())
                out.add(l.getRecipeLayout());
        } catch (Throwable ignored) {}
        return out;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public Object category(Object layout) { return ((IRecipeLayoutDrawable) layout).getRecipeCategory(); }
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public Object recipe(Object layout) { return ((IRecipeLayoutDrawable) layout).getRecipe(); }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public ItemStack output(Object layout) {
        // Returns the first output slot's currently displayed stack that is not empty; as JEI
        // cycles slot contents, the answer can change between calls.
        for (IRecipeSlotView v : ((IRecipeLayoutDrawable) layout).getRecipeSlotsView()
                .getSlotViews(RecipeIngredientRole.OUTPUT)) {
            ItemStack s = v.getDisplayedItemStack().orElse(ItemStack.EMPTY);
            if (!s.isEmpty()) return s;
        }
        return ItemStack.EMPTY;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public int[] box(Object layout) {
        // The rectangle includes the layout's border, returned as x, y, width, height.
        net.minecraft.client.renderer.Rect2i r = ((IRecipeLayoutDrawable) layout).getRectWithBorder();
        return new int[] { r.getX(), r.getY(), r.getWidth(), r.getHeight() };
    }

    // No goggle icon position for JEI layouts.
    @Override public int[] goggleAt(Object layout) { return null; }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override public void taken(Object layout, java.util.List<int[]> out) {
        // Appends the areas of side buttons 0 to 2 to the caller's list without clearing it.
        for (int i = 0; i < 3; i++) {               // the layout's side buttons
            net.minecraft.client.renderer.Rect2i b = ((IRecipeLayoutDrawable) layout).getSideButtonArea(i);
            out.add(new int[] { b.getX(), b.getY(), b.getWidth(), b.getHeight() });
        }
    }

    @Override public int[] area(net.minecraft.client.gui.screens.Screen s) {
        // Casts without checking, so callers must pass a screen for which recipeScreen is true.
        mezz.jei.common.util.ImmutableRect2i a = ((mezz.jei.gui.recipes.RecipesGui) s).getArea();
        // [x, y, w, h, list top (y + header)]
        return new int[] { a.getX(), a.getY(), a.getWidth(), a.getHeight(),
                a.getY() + ((net.pelsator.anrro.neo.mixin.jei.RecipesGuiAccess) s).anrro$headerHeight() };
    }

    /**
     * The parent is detached before onClose so the close sees no parent; if detaching throws, the
     * screen is still closed.
     */
    @Override public void toWorld(net.minecraft.client.gui.screens.Screen s) {
        // Detach JEI's parent screen so closing returns to the world instead of reopening it.
        try { ((net.pelsator.anrro.neo.mixin.jei.RecipesGuiAccess) s).anrro$parent(null); } catch (Throwable ignored) {}
        s.onClose();
        net.pelsator.anrro.neo.AnrRoNeo.LOG.debug("[anrro] JEI closed to the world");
    }
}
