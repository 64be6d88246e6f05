/*
 * Adapts EMI's recipe manager and recipe screen to the RecipeViewer interface. Recipes for an
 * output come from EMI's by-output lookup, are filtered by the shared index's item comparison,
 * grouped by category and flattened to item-stack lists in a Raw record. Workstation and
 * menu-transfer probes are cached per item key and per menu class; ready() clears both caches and
 * bumps the stamp whenever EMI's loaded state flips, so callers should poll ready() before
 * trusting cached sets. The screen half reads the open RecipeScreen's current page through
 * reflection and reports card boxes, occupied rectangles and a goggle position per card.
 */
package net.pelsator.anrro.neo.viewer.emi;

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
import dev.emi.emi.config.EmiConfig;
import dev.emi.emi.config.SidebarSide;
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

import net.pelsator.anrro.drill.EmiColumn;
import net.pelsator.anrro.drill.RecipeModRule;
import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.neo.AnrRoNeo;
import net.pelsator.anrro.neo.NeoRecipe;
import net.pelsator.anrro.neo.NeoRecipes;
import net.pelsator.anrro.neo.viewer.RecipeViewer;
import net.pelsator.anrro.neo.viewer.vanilla.NbtSubtype;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

/**
 * {@link RecipeViewer} backed by {@code dev.emi.emi.api}. Which categories a menu
 * can fill is probed with EMI's own {@link EmiRecipeFiller} handlers.
 */
public final class EmiViewer implements RecipeViewer {

    /**
     * Single shared instance; the constructor is private, so the caches below exist once.
     */
    public static final EmiViewer INSTANCE = new EmiViewer();

    /** item key -> the categories it is a workstation for, made lazily on first probe. */
    private final Map<String, Set<String>> catalysts = new HashMap<>();

    /** menu class -> the categories it can fill, probed lazily per menu. */
    private final Map<Class<?>, Set<String>> transfers = new HashMap<>();

    /** incremented whenever EMI's loaded state changes, so the index knows to drop what it read. */
    private long stamp;
    /**
     * Last loaded state seen by ready(); it starts false, so the first call that sees EMI loaded
     * moves the stamp from 0 to 1.
     */
    private boolean wasLoaded;

    private EmiViewer() {
    }

    @Override
    public String name() {
        return "EMI";
    }

    @Override
    public synchronized boolean ready() {
        // The only place the caches are emptied; it is synchronized with catalystOf and
        // transferInto because all three touch the same maps.
        boolean loaded = EmiReloadManager.isLoaded();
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

    /** An EMI ingredient flattened to the item stacks that stand for it. */
    private static List<ItemStack> items(EmiIngredient ing) {
        List<ItemStack> out = new ArrayList<>();
        for (EmiStack s : ing.getEmiStacks()) {
            ItemStack i = s.getItemStack();
            if (!i.isEmpty()) {
                // EMI amounts are longs and are clamped to 1..Integer.MAX_VALUE, so an amount of 0
                // becomes a count of 1 and 5 stays 5. Empty item stacks, such as those of fluids,
                // are dropped, so a fluid-only ingredient yields an empty list.
                out.add(i.copyWithCount((int) Math.max(1, Math.min(Integer.MAX_VALUE, s.getAmount()))));
            }
        }
        return out;
    }

    /** Every recipe whose output is {@code out}, in whatever EMI calls a category. */
    private static List<EmiRecipe> making(ItemStack out) {
        List<EmiRecipe> res = new ArrayList<>();
        // EMI's by-output lookup is filtered again through the index's sameItem test; the break
        // keeps a recipe from being added twice when several of its outputs match.
        for (EmiRecipe r : rm().getRecipesByOutput(EmiStack.of(out))) {
            for (EmiStack o : r.getOutputs()) {
                if (NeoRecipes.INDEX.sameItem(o.getItemStack(), out)) {
                    res.add(r);
                    break;
                }
            }
        }
        return res;
    }

    @Override
    public List<Object> categories(ItemStack out) {
        // The linked map drops duplicate categories while keeping the order in which recipes first
        // showed them; the Boolean values are never read.
        Map<EmiRecipeCategory, Boolean> cats = new LinkedHashMap<>();
        for (EmiRecipe r : making(out)) {
            cats.put(r.getCategory(), true);
        }
        return new ArrayList<>(cats.keySet());
    }

    @Override
    public String uid(Object category) {
        // The category's namespaced id as a string, used as the category key in every set and map
        // this class returns.
        return ((EmiRecipeCategory) category).getId().toString();
    }

    @Override
    public List<Object> recipes(Object category, ItemStack out) {
        List<Object> res = new ArrayList<>();
        for (EmiRecipe r : making(out)) {
            // Categories are compared by identity, so the object passed in must be one that
            // categories() returned.
            if (r.getCategory() == category) {
                res.add(r);
            }
        }
        return res;
    }

    @Override
    public RecipeViewer.Raw read(Object category, Object recipe, ItemStack out) {
        EmiRecipe r = (EmiRecipe) recipe;
        List<List<ItemStack>> outs = new ArrayList<>();
        List<List<ItemStack>> ins = new ArrayList<>();
        // One list per output and per input, in EMI's order; an ingredient with no item stacks
        // still adds an empty list, so positions stay aligned with getInputs().
        for (EmiStack o : r.getOutputs()) outs.add(items(o));
        for (EmiIngredient i : r.getInputs()) ins.add(items(i));
        // The rule gets the backing recipe id, EMI's own id and the category id, with null for
        // either of the first two when EMI has none.
        String mod = RecipeModRule.of(
                r.getBackingRecipe() != null ? r.getBackingRecipe().id().toString() : null,
                r.getId() != null ? r.getId().toString() : null,
                r.getCategory().getId().toString());
        // The flag is true only for EMI's vanilla crafting category, and fluids are passed as a
        // supplier so buckets are made only if a caller asks.
        return new RecipeViewer.Raw(
                r.getCategory(), uid(r.getCategory()), mod,
                r,
                r.getCategory() == VanillaEmiRecipeCategories.CRAFTING,
                outs, ins, () -> fluids(r));
    }

    /** A bucket for the first fluid of every ingredient that has one. */
    private static List<ItemStack> fluids(EmiRecipe r) {
        List<ItemStack> out = new ArrayList<>();
        for (EmiIngredient i : r.getInputs()) {
            for (EmiStack s : i.getEmiStacks()) {
                // Fluids whose bucket item is empty add nothing, and an ingredient listing several
                // fluids contributes at most one bucket.
                if (s.getKey() instanceof Fluid f) {
                    ItemStack bucket = new ItemStack(f.getBucket());
                    if (!bucket.isEmpty()) out.add(bucket);
                    break; // one fluid per ingredient
                }
            }
        }
        return out;
    }

    @Override
    public Object backing(Object recipe) {
        // Unwraps to the underlying game recipe when EMI holds one; otherwise the argument itself
        // comes back unchanged.
        Object b = recipe instanceof EmiRecipe r ? r.getBackingRecipe() : null;
        return b != null ? b : recipe;
    }

    /** The first workstation of a category, or empty if it has none. */
    private static ItemStack station(EmiRecipeCategory cat) {
        for (EmiIngredient w : rm().getWorkstations(cat)) {
            List<ItemStack> is = items(w);
            if (!is.isEmpty()) {
                // Workstation ingredients with no item stacks are skipped, and the chosen item is
                // returned with a count of 1.
                return is.get(0).copyWithCount(1);
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public RecipeView<ItemStack> view(NeoRecipe r) {
        // Expects r.recipe to be an EmiRecipe and r.category an EmiRecipeCategory, as read()
        // stores them; anything else fails the cast.
        return new EmiView((EmiRecipe) r.recipe, station((EmiRecipeCategory) r.category));
    }

    @Override
    public String title(Object category) {
        return ((EmiRecipeCategory) category).getName().getString();
    }

    @Override
    public synchronized Set<String> catalystOf(ItemStack block) {
        Object key = NeoRecipes.INDEX.key(block);
        // The key is stored via String.valueOf, so a null key is cached under "null". A miss scans
        // every category's workstations, and the result stays until ready() sees EMI's state
        // change.
        return catalysts.computeIfAbsent(String.valueOf(key), k -> {
            Set<String> s = new HashSet<>();
            for (EmiRecipeCategory c : rm().getCategories()) {
                for (EmiIngredient w : rm().getWorkstations(c)) {
                    for (ItemStack i : items(w)) {
                        if (NeoRecipes.INDEX.key(i).equals(key)) {
                            s.add(uid(c));
                        }
                    }
                }
            }
            return s;
        });
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized Set<String> transferInto(AbstractContainerMenu menu) {
        // The cache is keyed by menu class while handlers are looked up by menu type, so the first
        // menu of a class decides the set for every later one.
        return transfers.computeIfAbsent(menu.getClass(), k -> {
            Set<String> s = new HashSet<>();
            try {
                // Any Throwable ends the probe quietly, and whatever set was built up to then is
                // still cached for that class.
                List<EmiRecipeHandler<?>> hs = (List) EmiRecipeFiller.handlers.get(menu.getType());
                if (hs == null) return s;
                // a category counts if a handler takes any of its first few recipes
                for (EmiRecipeCategory c : rm().getCategories()) {
                    List<EmiRecipe> rs = rm().getRecipes(c);
                    // At most the first three recipes of each category are tried, and the loop
                    // stops once the category is in; a category whose only supported recipe is its
                    // fifth is not counted.
                    for (int i = 0; i < Math.min(3, rs.size()) && !s.contains(uid(c)); i++) {
                        for (EmiRecipeHandler<?> h : hs) {
                            if (h.supportsRecipe(rs.get(i))) {
                                s.add(uid(c));
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            }
            return s;
        });
    }

    @Override
    public Map<String, List<ItemStack>> catalysts() {
        // Unlike catalystOf, this is rebuilt on every call and maps each category id to all of its
        // workstation items, including an empty list for categories without any.
        Map<String, List<ItemStack>> out = new HashMap<>();
        for (EmiRecipeCategory c : rm().getCategories()) {
            List<ItemStack> is = new ArrayList<>();
            for (EmiIngredient w : rm().getWorkstations(c)) {
                is.addAll(items(w));
            }
            out.put(uid(c), is);
        }
        return out;
    }

    @Override
    public RecipeViewer.Icon icon(String uid) {
        // Linear search over all categories; null when no category has that id.
        for (EmiRecipeCategory c : rm().getCategories()) {
            if (uid(c).equals(uid)) {
                return (g, x, y) -> c.render(g, x, y, 0f);
            }
        }
        return null;
    }

    // ----- the screen -----

    @Override
    public boolean searchFocused() {
        return EmiApi.isSearchFocused();
    }

    @Override
    public boolean showRecipes(ItemStack item) {
        EmiApi.displayRecipes(EmiStack.of(item));
        // Always reports success; whether EMI found recipes is not checked.
        return true;
    }

    private static Field currentPage;

    private static List<WidgetGroup> page(RecipeScreen s) throws ReflectiveOperationException {
        if (currentPage == null) {
            // The field handle is looked up once and reused; a missing field throws to the caller,
            // where shown() logs it.
            currentPage = RecipeScreen.class.getDeclaredField("currentPage");
            currentPage.setAccessible(true);
        }
        @SuppressWarnings("unchecked")
        List<WidgetGroup> p = (List<WidgetGroup>) currentPage.get(s);
        return p;
    }

    @Override
    public boolean recipeScreen(Screen s) {
        return s instanceof RecipeScreen;
    }

    @Override
    public List<Object> shown(Screen s) {
        List<Object> out = new ArrayList<>();
        try {
            // Any failure reading the page is logged at debug level and yields the groups
            // collected so far, possibly none.
            for (WidgetGroup g : page((RecipeScreen) s)) {
                // groups without a recipe are skipped
                if (g.recipe != null) {
                    out.add(g);
                }
            }
        } catch (Throwable t) {
            AnrRoNeo.LOG.debug("[anrro] EMI's page unreadable", t);
        }
        return out;
    }

    @Override
    public Object category(Object layout) {
        // The layout must be a WidgetGroup from shown(), whose recipe is non-null there.
        return ((WidgetGroup) layout).recipe.getCategory();
    }

    @Override
    public Object recipe(Object layout) {
        return ((WidgetGroup) layout).recipe;
    }

    @Override
    public net.minecraft.world.item.ItemStack output(Object layout) {
        // First output with a real item; EMPTY when every output is a non-item stack such as a
        // fluid.
        for (dev.emi.emi.api.stack.EmiStack o : ((WidgetGroup) layout).recipe.getOutputs()) {
            net.minecraft.world.item.ItemStack i = o.getItemStack();
            if (!i.isEmpty()) {
                return i;
            }
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    @Override
    public int[] box(Object layout) {
        WidgetGroup g = (WidgetGroup) layout;
        // Returned as x, y, width, height in screen coordinates.
        return new int[]{g.x(), g.y(), g.getWidth(), g.getHeight()};
    }

    // The goggle's place is computed once per card and kept while the card lives.
    private final Map<WidgetGroup, int[]> places = new WeakHashMap<>();

    @Override
    public int[] goggleAt(Object layout) {
        // The place is fixed at the first call for a card, so later moves of that card are not
        // reflected.
        return places.computeIfAbsent((WidgetGroup) layout, g -> {
            // count the recipe buttons that sit to the right of the card
            int n = 0;
            for (Widget w : g.widgets) {
                if (w instanceof RecipeButtonWidget
                        && w.getBounds().x() >= g.getWidth()) {
                    n++;
                }
            }
            int[] at = EmiColumn.goggle(g.getWidth(), g.getHeight(), n);
            // EmiColumn returns an offset from the card's corner, which is shifted to screen
            // coordinates here.
            return new int[] {g.x() + at[0], g.y() + at[1]};
        });
    }

    @Override
    public void taken(Object layout, List<int[]> out) {
        WidgetGroup g = (WidgetGroup) layout;
        for (Widget w : g.widgets) {
            // only recipe buttons take space
            if (!(w instanceof RecipeButtonWidget)) continue;
            Bounds b = w.getBounds();
            // Each button's card-relative bounds are moved to screen coordinates by adding the
            // card origin.
            out.add(new int[] {g.x() + b.x(), g.y() + b.y(), b.width(), b.height()});
        }
        int[] at = goggleAt(layout);
        // The goggle itself is reserved as a 13 by 13 square at its computed place.
        out.add(new int[] {at[0], at[1], 13, 13});
    }

    @Override
    public void screenTaken(Screen s, List<int[]> out) {
        RecipeScreen r = (RecipeScreen) s;
        EmiRecipeCategory c = r.getFocusedCategory();
        // The shown count is the smaller of the screen's maximum and the category's workstation
        // count, so 7 workstations with a maximum of 5 give 5; no focused category gives 0.
        int n = c == null ? 0 : Math.min(r.getMaxWorkstations(),
                EmiApi.getRecipeManager().getWorkstations(c).size());
        SidebarSide side = EmiConfig.workstationLocation;
        boolean along = side == SidebarSide.BOTTOM;
        // A panel is added only when there is something in it, workstations or a resolve target,
        // and the configured side is bottom, left or right; any other side adds nothing.
        if ((n > 0 || RecipeScreen.resolve != null)
                && (along || side == SidebarSide.LEFT
                        || side == SidebarSide.RIGHT)) {
            Bounds b = r.getWorkstationBounds(-1);
            // The panel's origin, count and resolve offset go to EmiColumn, with along telling it
            // the panel runs horizontally at the bottom.
            out.add(EmiColumn.workstationPanel(b.x(), b.y(),
                    n, r.getResolveOffset(), along));
        }
    }

    @Override
    public int[] area(Screen s) {
        // Five values: the screen's x, y, width and height, then the y where its header ends.
        Bounds b = ((RecipeScreen) s).getBounds();
        // the last value is where the header ends
        return new int[] {b.x(), b.y(), b.width(), b.height(), b.y() + 28};
    }

    /**
     * Nulls the screen's old field before onClose runs, then closes the recipe screen.
     */
    @Override
    public void toWorld(Screen s) {
        ((RecipeScreen) s).old = null;
        s.onClose();
    }
}
