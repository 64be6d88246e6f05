/*
 * Adapts EMI's recipe manager and recipe screen to the RecipeViewer interface. It finds the
 * recipes that produce an item, groups them by category, turns EMI ingredients into lists of item
 * stacks, and reads which recipes an open RecipeScreen shows and where their buttons sit, so a
 * 13x13 spot can be placed beside them. Per-item catalyst sets and per-menu-class transfer sets
 * are cached. Both caches are cleared, and stamp is bumped, whenever ready() sees EMI's loaded
 * state change. The layout-taking methods expect the WidgetGroup objects that shown() returns.
 */
package net.pelsator.anrro.forge.viewer.emi;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.EmiRecipeManager;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.registry.EmiRecipeFiller;
import dev.emi.emi.runtime.EmiReloadManager;
import dev.emi.emi.screen.RecipeScreen;
import dev.emi.emi.screen.WidgetGroup;
import dev.emi.emi.widget.RecipeButtonWidget;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.pelsator.anrro.drill.RecipeModRule;
import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.forge.AnrRoForge;
import net.pelsator.anrro.forge.ForgeRecipe;
import net.pelsator.anrro.forge.ForgeRecipes;
import net.pelsator.anrro.forge.viewer.RecipeViewer;
import net.pelsator.anrro.forge.viewer.vanilla.NbtSubtype;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/**
 * The EMI viewer. Recipes, categories and workstations come from EMI's recipe manager; the page a
 * recipe screen shows is read from its private {@code currentPage} field by reflection.
 */
public final class EmiViewer implements RecipeViewer {

    /**
     * Single shared instance; the constructor is private.
     */
    public static final EmiViewer INSTANCE = new EmiViewer();

    /**
     * Keyed by String.valueOf of the index key of a block stack; each value is the set of category
     * uids whose workstations include that block.
     */
    private final Map<String, Set<String>> catalysts = new HashMap<>();
    /**
     * Keyed by menu class; each value is the set of category uids whose recipes a registered EMI
     * handler for that menu accepts.
     */
    private final Map<Class<?>, Set<String>> transfers = new HashMap<>();
    /**
     * Starts at 0 and rises by one on every change of EMI's loaded state, in either direction.
     */
    private long stamp;
    private boolean wasLoaded;

    private EmiViewer() {}

    @Override
    public String name() {
        return "EMI";
    }

    @Override
    public synchronized boolean ready() {
        boolean loaded = EmiReloadManager.isLoaded();
        // A change either way invalidates both caches: a first load takes stamp from 0 to 1, and a
        // later unload for a reload takes it to 2.
        if (loaded != wasLoaded) {
            wasLoaded = loaded;
            catalysts.clear();
            transfers.clear();
            stamp++;
        }
        return loaded;
    }

    @Override
    public long stamp() {
        return stamp;
    }

    @Override
    public String subtype(ItemStack s) {
        return NbtSubtype.of(s);
    }

    private static EmiRecipeManager rm() {
        return EmiApi.getRecipeManager();
    }

    /** An {@link EmiIngredient} is a list of alternatives, not one stack. */
    private static List<ItemStack> items(EmiIngredient ing) {
        List<ItemStack> out = new ArrayList<>();
        for (EmiStack s : ing.getEmiStacks()) {
            ItemStack i = s.getItemStack();
            // The long amount is clamped to 1..Integer.MAX_VALUE before the cast, so an amount of
            // 0 becomes a count of 1 and 5,000,000,000 becomes Integer.MAX_VALUE instead of
            // wrapping; stacks whose m_41619_ is true are dropped.
            if (!i.m_41619_()) out.add(i.m_255036_((int) Math.max(1, Math.min(Integer.MAX_VALUE, s.getAmount()))));
        }
        return out;
    }

    private static List<EmiRecipe> making(ItemStack out) {
        List<EmiRecipe> res = new ArrayList<>();
        // getRecipesByOutput can return recipes whose outputs match only loosely, so a recipe is
        // kept only if some output is the same item by ForgeRecipes.INDEX; the break keeps a
        // recipe from being added once per matching output.
        for (EmiRecipe r : rm().getRecipesByOutput(EmiStack.of(out))) {
            for (EmiStack o : r.getOutputs()) {
                if (ForgeRecipes.INDEX.sameItem(o.getItemStack(), out)) {
                    res.add(r);
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public List<Object> categories(ItemStack out) {
        // The linked map drops repeated categories and keeps them in the order the recipes first
        // name them.
        Map<EmiRecipeCategory, Boolean> cats = new LinkedHashMap<>();
        for (EmiRecipe r : making(out)) cats.put(r.getCategory(), true);
        return new ArrayList<>(cats.keySet());
    }

    @Override
    public String uid(Object category) {
        return ((EmiRecipeCategory) category).getId().toString();
    }

    @Override
    public List<Object> recipes(Object category, ItemStack out) {
        List<Object> res = new ArrayList<>();
        // Categories are compared by identity, so the caller must pass an object that categories()
        // returned.
        for (EmiRecipe r : making(out)) if (r.getCategory() == category) res.add(r);
        return res;
    }

    @Override
    public RecipeViewer.Raw read(Object category, Object recipe, ItemStack out) {
        EmiRecipe r = (EmiRecipe) recipe;
        List<List<ItemStack>> outs = new ArrayList<>(), ins = new ArrayList<>();
        for (EmiStack o : r.getOutputs()) outs.add(items(o));
        for (EmiIngredient i : r.getInputs()) ins.add(items(i));
        // The mod rule gets the backing recipe's id, the EMI recipe id and the category id, with
        // null in place of either of the first two when it is missing.
        String mod = RecipeModRule.of(r.getBackingRecipe() != null ? r.getBackingRecipe().m_6423_().toString() : null, r.getId() != null ? r.getId().toString() : null, r.getCategory().getId().toString());
        // Fluid buckets are computed only when the supplier is called; the crafting flag is true
        // only for EMI's vanilla crafting category.
        return new RecipeViewer.Raw(r.getCategory(), uid(r.getCategory()), mod, r, r.getCategory() == VanillaEmiRecipeCategories.CRAFTING, outs, ins, () -> fluids(r));
    }

    /** A recipe's fluid inputs, read as the buckets that hold them: the first fluid of each ingredient. */
    private static List<ItemStack> fluids(EmiRecipe r) {
        List<ItemStack> out = new ArrayList<>();
        for (EmiIngredient i : r.getInputs()) {
            for (EmiStack s : i.getEmiStacks()) {
                // Only the first fluid of each ingredient counts, so an ingredient offering water
                // or lava yields one bucket; ingredients without a fluid add nothing.
                if (s.getKey() instanceof Fluid f) {
                    ItemStack bucket = new ItemStack(f.m_6859_());
                    if (!bucket.m_41619_()) out.add(bucket);
                    break;
                }
            }
        }
        return out;
    }

    @Override
    public Object backing(Object recipe) {
        // Non-EMI objects and EMI recipes with no backing recipe are returned as they are.
        Object b = recipe instanceof EmiRecipe r ? r.getBackingRecipe() : null;
        return b != null ? b : recipe;
    }

    private static ItemStack station(EmiRecipeCategory cat) {
        for (EmiIngredient w : rm().getWorkstations(cat)) {
            List<ItemStack> is = items(w);
            // Picks the first item of the first workstation ingredient that has any, with count 1;
            // with no workstations the result is ItemStack.f_41583_.
            if (!is.isEmpty()) return is.get(0).m_255036_(1);
        }
        return ItemStack.f_41583_;
    }

    @Override
    public RecipeView<ItemStack> view(ForgeRecipe r) {
        return new EmiView((EmiRecipe) r.recipe, station((EmiRecipeCategory) r.category));
    }

    @Override
    public String title(Object category) {
        return ((EmiRecipeCategory) category).getName().getString();
    }

    @Override
    public synchronized Set<String> catalystOf(ItemStack block) {
        Object key = ForgeRecipes.INDEX.key(block);
        // Computed once per key until ready() clears the cache; a null key becomes the string
        // "null". Every workstation of every category is scanned.
        return catalysts.computeIfAbsent(String.valueOf(key), k -> {
            Set<String> s = new HashSet<>();
            for (EmiRecipeCategory c : rm().getCategories()) for (EmiIngredient w : rm().getWorkstations(c)) for (ItemStack i : items(w)) if (ForgeRecipes.INDEX.key(i).equals(key)) s.add(uid(c));
            return s;
        });
    }

    @Override
    public synchronized Set<String> transferInto(AbstractContainerMenu m) {
        return transfers.computeIfAbsent(m.getClass(), k -> {
            Set<String> s = new HashSet<>();
            try {
                @SuppressWarnings("unchecked")
                List<EmiRecipeHandler<?>> hs = (List<EmiRecipeHandler<?>>) EmiRecipeFiller.handlers.get(m.m_6772_());
                if (hs == null) return s;
                for (EmiRecipeCategory c : rm().getCategories()) {
                    List<EmiRecipe> rs = rm().getRecipes(c);
                    // Only the first three recipes of each category are tested, and testing of a
                    // category stops once its uid is in the set.
                    for (int i = 0; i < Math.min(3, rs.size()) && !s.contains(uid(c)); i++) for (EmiRecipeHandler<?> h : hs) if (h.supportsRecipe(rs.get(i))) s.add(uid(c));
                }
            } catch (Throwable ignored) {
            }
            return s;
        });
    }

    @Override
    public Map<String, List<ItemStack>> catalysts() {
        // Unlike catalystOf, this map is rebuilt from the recipe manager on each call.
        Map<String, List<ItemStack>> out = new HashMap<>();
        for (EmiRecipeCategory c : rm().getCategories()) {
            List<ItemStack> is = new ArrayList<>();
            for (EmiIngredient w : rm().getWorkstations(c)) is.addAll(items(w));
            out.put(uid(c), is);
        }
        return out;
    }

    @Override
    public RecipeViewer.Icon icon(String uid) {
        // Linear scan over all categories; null when no category has this uid.
        for (EmiRecipeCategory c : rm().getCategories()) if (uid(c).equals(uid)) return (g, x, y) -> c.render(g, x, y, 0f);
        return null;
    }

    @Override
    public boolean searchFocused() {
        return EmiApi.isSearchFocused();
    }

    @Override
    public boolean showRecipes(ItemStack item) {
        EmiApi.displayRecipes(EmiStack.of(item));
        return true;
    }

    private static Field currentPage;

    @SuppressWarnings("unchecked")
    private static List<WidgetGroup> page(RecipeScreen s) throws ReflectiveOperationException {
        // The reflected field is looked up on first use and reused for every later screen.
        if (currentPage == null) {
            currentPage = RecipeScreen.class.getDeclaredField("currentPage");
            currentPage.setAccessible(true);
        }
        return (List<WidgetGroup>) currentPage.get(s);
    }

    @Override
    public boolean recipeScreen(Screen s) {
        return s instanceof RecipeScreen;
    }

    @Override
    public List<Object> shown(Screen s) {
        List<Object> out = new ArrayList<>();
        try {
            // Groups without a recipe are skipped; if the page can't be read, the failure is
            // logged at debug level and whatever was collected so far is returned.
            for (WidgetGroup g : page((RecipeScreen) s)) if (g.recipe != null) out.add(g);
        } catch (Throwable t) {
            AnrRoForge.LOG.debug("[anrro] EMI's page unreadable", t);
        }
        return out;
    }

    @Override
    public Object category(Object layout) {
        return ((WidgetGroup) layout).recipe.getCategory();
    }

    @Override
    public Object recipe(Object layout) {
        return ((WidgetGroup) layout).recipe;
    }

    @Override
    public ItemStack output(Object layout) {
        for (EmiStack o : ((WidgetGroup) layout).recipe.getOutputs()) {
            ItemStack i = o.getItemStack();
            // First output whose m_41619_ is false, or ItemStack.f_41583_ when there is none.
            if (!i.m_41619_()) return i;
        }
        return ItemStack.f_41583_;
    }

    @Override
    public int[] box(Object layout) {
        WidgetGroup g = (WidgetGroup) layout;
        return new int[] {g.x(), g.y(), g.getWidth(), g.getHeight()};
    }

    /**
     * Weak keys let an entry go when EMI drops its WidgetGroup; each group's spot is computed
     * once.
     */
    private final Map<WidgetGroup, int[]> places = new WeakHashMap<>();

    @Override
    public int[] goggleAt(Object layout) {
        return places.computeIfAbsent((WidgetGroup) layout, g -> {
            // The default spot is 5 pixels right of the group at its top. Recipe buttons lying
            // right of the group's width move it below the lowest such button: buttons at (w+2, 0,
            // 12x12) and (w+2, 14, 12x12) give y 14, then 28, so the spot is at (w+2, 28) relative
            // to the group.
            int x = g.getWidth() + 5, y = 0;
            boolean any = false;
            for (Widget w : g.widgets) {
                if (!(w instanceof RecipeButtonWidget)) continue;
                Bounds b = w.getBounds();
                if (b.x() < g.getWidth()) continue;
                if (!any || b.y() + b.height() + 2 > y) {
                    x = b.x();
                    y = b.y() + b.height() + 2;
                }
                any = true;
            }
            // Offsets are relative to the group and are turned into screen positions here.
            return new int[] {g.x() + x, g.y() + y};
        });
    }

    @Override
    public void taken(Object layout, List<int[]> out) {
        WidgetGroup g = (WidgetGroup) layout;
        // Each recipe button's rectangle in screen position, followed by the 13x13 spot from
        // goggleAt.
        for (Widget w : g.widgets) {
            if (!(w instanceof RecipeButtonWidget)) continue;
            Bounds b = w.getBounds();
            out.add(new int[] {g.x() + b.x(), g.y() + b.y(), b.width(), b.height()});
        }
        int[] at = goggleAt(layout);
        out.add(new int[] {at[0], at[1], 13, 13});
    }

    @Override
    public int[] area(Screen s) {
        Bounds b = ((RecipeScreen) s).getBounds();
        // The fifth value is 28 pixels below the top of the screen's bounds.
        return new int[] {b.x(), b.y(), b.width(), b.height(), b.y() + 28};
    }

    @Override
    public void toWorld(Screen s) {
        ((RecipeScreen) s).old = null;
        s.m_7379_();
    }
}
