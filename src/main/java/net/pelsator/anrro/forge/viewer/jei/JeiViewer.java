/*
 * Adapts the JEI runtime to the RecipeViewer contract. Each method reads the volatile runtime into
 * a local and returns an empty, null or false result while none has arrived. Recipe lookups use an
 * OUTPUT focus on the wanted stack, and layouts built from that focus supply the slot contents for
 * Raw and JeiView. Station and transfer sets are computed on first request and cached until
 * runtime() installs a new runtime. The screen methods cast the recipe screen to RecipesGui and
 * the mixin accessor interfaces to reach its shown layouts, header height and parent.
 */
package net.pelsator.anrro.forge.viewer.jei;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.forge.ForgeTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.common.util.ImmutableRect2i;
import mezz.jei.gui.recipes.IRecipeLayoutWithButtons;
import mezz.jei.gui.recipes.RecipesGui;

import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.forge.AnrRoForge;
import net.pelsator.anrro.forge.ForgeRecipe;
import net.pelsator.anrro.forge.ForgeRecipes;
import net.pelsator.anrro.forge.mixin.jei.RecipeGuiLayoutsAccess;
import net.pelsator.anrro.forge.mixin.jei.RecipesGuiAccess;
import net.pelsator.anrro.forge.viewer.RecipeViewer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraftforge.fluids.FluidStack;

/**
 * The JEI {@link RecipeViewer}.
 *
 * <p>Reads recipes through JEI's recipe manager, limited by an output focus, and turns the resolved
 * input and output slots of a layout into the light {@link RecipeView}.
 */
public final class JeiViewer implements RecipeViewer {

    /**
     * The stable instance for this engine.
     */
    public static final JeiViewer INSTANCE = new JeiViewer();

    // The live JEI runtime; null until one is handed over.
    static volatile IJeiRuntime runtime;

    // Station and transfer data, cached per key. Dropped when a new runtime arrives, computed lazily.
    private final Map<String, Set<String>> catalysts = new HashMap<>();
    /**
     * Keyed by menu class, so all menus of one class share one computed set of category uids.
     */
    private final Map<Class<?>, Set<String>> transfers = new HashMap<>();

    /**
     * Private, so INSTANCE is the only object and its two caches are the only ones.
     */
    private JeiViewer() {
    }

    /**
     * Hand the runtime to this engine and drop the cached station and transfer data.
     */
    static synchronized void runtime(IJeiRuntime rt) {
        // The caches are cleared after the swap, so sets computed against the previous runtime are
        // not served for the new one.
        runtime = rt;
        INSTANCE.catalysts.clear();
        INSTANCE.transfers.clear();
    }

    @Override
    public String name() {
        return "JEI";
    }

    @Override
    public boolean ready() {
        return runtime != null;
    }

    @Override
    public String subtype(ItemStack s) {
        // The volatile field is read once, so the null check and the use see the same runtime even
        // if another thread replaces it in between.
        IJeiRuntime rt = runtime;
        return rt == null ? null
                : String.valueOf(rt.getJeiHelpers().getStackHelper().getUidForStack(s, UidContext.Ingredient));
    }

    /**
     * A focus group asking JEI for the recipes that make {@code out}.
     */
    private static IFocusGroup focus(IJeiRuntime rt, ItemStack out) {
        // The OUTPUT role makes lookups return recipes that produce the stack, not recipes that
        // consume it; read(), view() and showRecipes() share this focus shape.
        IFocus<ItemStack> f = rt.getJeiHelpers().getFocusFactory()
                .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, out);
        return rt.getJeiHelpers().getFocusFactory().createFocusGroup(List.of(f));
    }

    @Override
    public List<Object> categories(ItemStack out) {
        IJeiRuntime rt = runtime;
        List<Object> res = new ArrayList<>();
        if (rt == null) {
            return res;
        }
        // Only categories holding at least one recipe matching the focus are returned, copied into
        // a fresh mutable list.
        rt.getRecipeManager().createRecipeCategoryLookup()
                .limitFocus(focus(rt, out).getAllFocuses()).get().forEach(res::add);
        return res;
    }

    @Override
    public String uid(Object category) {
        // This uid string is the category key used by catalystOf(), transferInto(), catalysts()
        // and icon().
        return ((IRecipeCategory<?>) category).getRecipeType().getUid().toString();
    }

    @Override
    public List<Object> recipes(Object category, ItemStack out) {
        IJeiRuntime rt = runtime;
        if (rt == null) {
            return List.of();
        }
        // Copied into an ArrayList so the caller gets a list it can change.
        return new ArrayList<>(rt.getRecipeManager().createRecipeLookup(((IRecipeCategory<?>) category).getRecipeType())
                .limitFocus(focus(rt, out).getAllFocuses()).get().toList());
    }

    @Override
    public RecipeViewer.Raw read(Object category, Object recipe, ItemStack out) {
        IJeiRuntime rt = runtime;
        if (rt == null) {
            return null;
        }
        // The raw type lets an untyped recipe Object be passed to createRecipeLayoutDrawable
        // without a generic mismatch.
        IRecipeCategory cat = (IRecipeCategory) category;
        Optional<IRecipeLayoutDrawable<?>> lo = rt.getRecipeManager().createRecipeLayoutDrawable(cat, recipe, focus(rt, out));
        // JEI returns no layout when it cannot build one for this recipe and focus, and callers
        // then get null.
        if (lo.isEmpty()) {
            return null;
        }
        IRecipeLayoutDrawable<?> layout = lo.get();
        // The namespace comes from the recipe's own id when it is a vanilla Recipe, otherwise from
        // the category's recipe type uid.
        String mod = recipe instanceof Recipe<?> r ? r.m_6423_().m_135827_() : cat.getRecipeType().getUid().m_135827_();
        // Fluids go in as a supplier, so the bucket conversion runs only if a caller asks for it;
        // the lambda keeps the layout alive until then.
        return new RecipeViewer.Raw(cat, uid(cat), mod, recipe, recipe instanceof CraftingRecipe,
                stacks(layout, RecipeIngredientRole.OUTPUT), stacks(layout, RecipeIngredientRole.INPUT),
                () -> fluids(layout));
    }

    /**
     * Per-slot alternatives for one role of a JEI layout.
     */
    private static List<List<ItemStack>> stacks(IRecipeLayoutDrawable<?> layout, RecipeIngredientRole role) {
        List<List<ItemStack>> out = new ArrayList<>();
        // One inner list per slot in layout order; a slot cycling three items yields a
        // three-element inner list, and an empty slot yields an empty one.
        for (IRecipeSlotView v : layout.getRecipeSlotsView().getSlotViews(role)) {
            out.add(v.getItemStacks().toList());
        }
        return out;
    }

    /**
     * The fluids a JEI layout consumes (input slots only), as filled-bucket stacks. A slot without a
     * fluid, or whose fluid has no bucket, yields nothing.
     */
    private static List<ItemStack> fluids(IRecipeLayoutDrawable<?> layout) {
        List<ItemStack> out = new ArrayList<>();
        for (IRecipeSlotView v : layout.getRecipeSlotsView().getSlotViews(RecipeIngredientRole.INPUT)) {
            // Only the first fluid a slot offers is used, so a slot cycling several fluids
            // contributes at most one bucket.
            Optional<FluidStack> f = v.getIngredients(ForgeTypes.FLUID_STACK).findFirst();
            if (f.isEmpty() || f.get().isEmpty()) {
                continue;
            }
            // A fluid with no bucket item gives an empty stack, which the next check drops.
            ItemStack bucket = new ItemStack(f.get().getFluid().m_6859_());
            if (!bucket.m_41619_()) {
                out.add(bucket);
            }
        }
        return out;
    }

    @Override
    public RecipeView<ItemStack> view(ForgeRecipe r) {
        IJeiRuntime rt = runtime;
        if (rt == null) {
            return null;
        }
        IRecipeManager rm = rt.getRecipeManager();
        IRecipeCategory cat = (IRecipeCategory) r.category;
        // Built with the same output focus as read(), so the view shows the slots as the focused
        // lookup resolved them.
        Optional<IRecipeLayoutDrawable<?>> lo = rm.createRecipeLayoutDrawable(cat, r.recipe, focus(rt, r.output));
        if (lo.isEmpty()) {
            return null;
        }
        // The first catalyst JEI lists for this category, or an empty stack if there is none.
        ItemStack station = rm.createRecipeCatalystLookup(cat.getRecipeType()).getItemStack().findFirst()
                .orElse(ItemStack.f_41583_);
        // The category's declared width and height size the view.
        return new JeiView(lo.get(), cat.getWidth(), cat.getHeight(), station);
    }

    @Override
    public String title(Object category) {
        return ((IRecipeCategory<?>) category).getTitle().getString();
    }

    @Override
    public synchronized Set<String> catalystOf(ItemStack block) {
        IJeiRuntime rt = runtime;
        if (rt == null) {
            return Set.of();
        }
        Object key = ForgeRecipes.INDEX.key(block);
        // The first call for a key scans every category's catalysts and keeps the uid of each
        // category where any catalyst has the same index key as the block; a block that is a
        // catalyst for two categories yields two uids.
        return catalysts.computeIfAbsent(String.valueOf(key), k -> {
            Set<String> s = new HashSet<>();
            try {
                IRecipeManager rm = rt.getRecipeManager();
                rm.createRecipeCategoryLookup().get().forEach(c ->
                        rm.createRecipeCatalystLookup(c.getRecipeType()).getItemStack().forEach(o -> {
                            if (ForgeRecipes.INDEX.key(o).equals(key)) {
                                s.add(c.getRecipeType().getUid().toString());
                            }
                        }));
            } catch (Throwable ignored) {
            }
            // Whatever was gathered before a Throwable, even an empty set, is cached and returned
            // for this key until the runtime changes.
            return s;
        });
    }

    @Override
    public synchronized Set<String> transferInto(AbstractContainerMenu c) {
        IJeiRuntime rt = runtime;
        if (rt == null) {
            return Set.of();
        }
        // Every category is tested for a transfer handler against this menu, and the result is
        // cached under the menu's class.
        return transfers.computeIfAbsent(c.getClass(), k -> {
            Set<String> s = new HashSet<>();
            try {
                rt.getRecipeManager().createRecipeCategoryLookup().get().forEach(cat -> {
                    if (rt.getRecipeTransferManager().getRecipeTransferHandler(c, cat).isPresent()) {
                        s.add(cat.getRecipeType().getUid().toString());
                    }
                });
            } catch (Throwable ignored) {
            }
            return s;
        });
    }

    @Override
    public Map<String, List<ItemStack>> catalysts() {
        IJeiRuntime rt = runtime;
        Map<String, List<ItemStack>> out = new HashMap<>();
        if (rt == null) {
            return out;
        }
        IRecipeManager rm = rt.getRecipeManager();
        // Every category gets an entry, including ones whose catalyst list is empty.
        rm.createRecipeCategoryLookup().get().forEach(c ->
                out.put(c.getRecipeType().getUid().toString(),
                        rm.createRecipeCatalystLookup(c.getRecipeType()).getItemStack().toList()));
        return out;
    }

    @Override
    public RecipeViewer.Icon icon(String uid) {
        IJeiRuntime rt = runtime;
        if (rt == null) {
            return null;
        }
        // A one-element array is used because the lambda cannot assign a local; if several
        // categories match, the last one visited wins.
        RecipeViewer.Icon[] icon = {null};
        rt.getRecipeManager().createRecipeCategoryLookup().get().forEach(c -> {
            if (c.getRecipeType().getUid().toString().equals(uid) && c.getIcon() != null) {
                IDrawable d = c.getIcon();
                // Centres the drawable in a 16 by 16 cell: an 18-wide icon is shifted by -1, a
                // 12-wide one by 2.
                icon[0] = (g, x, y) -> d.draw(g, x + (16 - d.getWidth()) / 2, y + (16 - d.getHeight()) / 2);
            }
        });
        return icon[0];
    }

    @Override
    public boolean searchFocused() {
        IJeiRuntime rt = runtime;
        // True only while JEI's ingredient list search box holds keyboard focus.
        return rt != null && rt.getIngredientListOverlay().hasKeyboardFocus();
    }

    @Override
    public boolean showRecipes(ItemStack item) {
        IJeiRuntime rt = runtime;
        if (rt == null) {
            return false;
        }
        // Opens JEI's recipe screen on recipes producing the item; true means the request was
        // made, not that any recipe exists.
        rt.getRecipesGui().show(focus(rt, item).getAllFocuses());
        return true;
    }

    @Override
    public boolean recipeScreen(Screen s) {
        return s instanceof RecipesGui;
    }

    @Override
    public List<Object> shown(Screen s) {
        List<Object> out = new ArrayList<>();
        try {
            // Reads the shown layouts through the mixin accessors; a Throwable, such as a screen
            // that is not a RecipesGui, leaves the list empty or partly filled.
            for (IRecipeLayoutWithButtons<?> l : ((RecipeGuiLayoutsAccess) ((RecipesGuiAccess) s).anrro$layouts()).anrro$shown()) {
                out.add(l.getRecipeLayout());
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    @Override
    public Object category(Object layout) {
        return ((IRecipeLayoutDrawable<?>) layout).getRecipeCategory();
    }

    @Override
    public Object recipe(Object layout) {
        return ((IRecipeLayoutDrawable<?>) layout).getRecipe();
    }

    @Override
    public ItemStack output(Object layout) {
        for (IRecipeSlotView v : ((IRecipeLayoutDrawable<?>) layout).getRecipeSlotsView().getSlotViews(RecipeIngredientRole.OUTPUT)) {
            // Returns the first output slot showing a non-empty stack, or the empty stack when no
            // output slot shows one.
            ItemStack s = v.getDisplayedItemStack().orElse(ItemStack.f_41583_);
            if (!s.m_41619_()) {
                return s;
            }
        }
        return ItemStack.f_41583_;
    }

    @Override
    public int[] box(Object layout) {
        Rect2i r = ((IRecipeLayoutDrawable<?>) layout).getRectWithBorder();
        // The layout rectangle including its border, as four ints in the same order taken() uses
        // for button areas.
        return new int[]{r.m_110085_(), r.m_110086_(), r.m_110090_(), r.m_110091_()};
    }

    @Override
    public int[] goggleAt(Object layout) {
        // No goggle position is given for JEI layouts.
        return null;
    }

    @Override
    public void taken(Object layout, List<int[]> out) {
        // Appends side-button areas 0, 1 and 2 to the caller's list without clearing it.
        for (int i = 0; i < 3; i++) {
            Rect2i b = ((IRecipeLayoutDrawable<?>) layout).getSideButtonArea(i);
            out.add(new int[]{b.m_110085_(), b.m_110086_(), b.m_110090_(), b.m_110091_()});
        }
    }

    @Override
    public int[] area(Screen s) {
        ImmutableRect2i a = ((RecipesGui) s).getArea();
        // The fifth value is the top plus the header height, where content below the header
        // begins: a top of 40 with a 20-pixel header gives 60.
        return new int[]{a.getX(), a.getY(), a.getWidth(), a.getHeight(),
                a.getY() + ((RecipesGuiAccess) s).anrro$headerHeight()};
    }

    @Override
    public void toWorld(Screen s) {
        // Clear the recipe screen's parent, then close, so closing goes to the world.
        try {
            ((RecipesGuiAccess) s).anrro$parent(null);
        } catch (Throwable ignored) {
        }
        // Runs even when clearing the parent failed; in that case closing may return to the parent
        // instead of the world.
        s.m_7379_();
        AnrRoForge.LOG.debug("[anrro] JEI closed to the world");
    }
}
