/*
 * Adapts the shared recipe-book interface to NeoForge item stacks, drawing every recipe fact from
 * whatever Viewers.active() returns at call time. Lookups by output go through read, which filters
 * the viewer's categories, caps how many recipes are converted and turns each raw viewer recipe
 * into a NeoRecipe through readOne and the STACKS adapter. The accessors then answer from the
 * NeoRecipe fields. Drawing views are fetched lazily and cached on each recipe, and fuel icons are
 * cached on the singleton INDEX until reset clears them.
 */
package net.pelsator.anrro.neo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.pelsator.anrro.drill.FuelRule;
import net.pelsator.anrro.drill.ModifierRule;
import net.pelsator.anrro.drill.RecipeBook;
import net.pelsator.anrro.drill.RecipeCap;
import net.pelsator.anrro.drill.RecipeRead;
import net.pelsator.anrro.drill.RecipeView;
import net.pelsator.anrro.neo.viewer.RecipeViewer;
import net.pelsator.anrro.neo.viewer.Viewers;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * NeoForge implementation of the shared recipe model, reading through the
 * active {@link RecipeViewer}.
 */
public final class NeoRecipes extends NeoItems implements RecipeBook<ItemStack, NeoRecipe> {
    /**
     * The single shared instance; STACKS and reset reach the caches and item helpers through it,
     * which is why the constructor is private.
     */
    public static final NeoRecipes INDEX = new NeoRecipes();

    private NeoRecipes() {}

    /**
     * Looked up on each call instead of stored, so every method uses whatever viewer is active at
     * that moment.
     */
    private static RecipeViewer viewer() {
        return Viewers.active();
    }

    /** Asks the viewer to show the recipes of a non-empty item. */
    static boolean showRecipes(ItemStack item) {
        // A null or empty stack returns false without touching the viewer.
        return item != null && !item.isEmpty() && viewer().showRecipes(item);
    }

    /** Forgets viewer-derived caches. */
    static synchronized void reset() {
        // Setting catalystKeys back to null makes the next fuelIcon rebuild it from the viewer's
        // current catalyst lists.
        INDEX.fuels.clear();
        INDEX.catalystKeys = null;
    }

    /**
     * Limit per category and in total for producingIn, so one category lookup yields at most 512
     * recipes.
     */
    private static final int MAX_LOCKED = 512;

    private static final Object READ = new Object();

    @Override
    public List<NeoRecipe> producing(ItemStack item) {
        // Maximum caps and no category filter mean every recipe the viewer reports for the item is
        // converted.
        return read(item, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public List<NeoRecipe> producingIn(ItemStack item, String category) {
        // The category is matched against the viewer's uid for each category, not against a
        // display name.
        return read(item, category, MAX_LOCKED, MAX_LOCKED);
    }

    private List<NeoRecipe> read(ItemStack out, String onlyUid, int perCat, int total) {
        // reads are serialized on one lock
        synchronized (READ) {
            List<NeoRecipe> res = new ArrayList<>();
            // Timing starts before the readiness check so the slow-read log covers the whole call.
            long t0 = System.nanoTime();
            RecipeViewer v = viewer();
            // A null or empty output, or a viewer that is not ready, yields an empty list.
            if (out == null || out.isEmpty() || !v.ready())
                return res;
            try {
                List<Object> cats = new ArrayList<>();
                for (Object c : v.categories(out)) {
                    // A null onlyUid keeps every category.
                    if (onlyUid != null && !onlyUid.equals(v.uid(c)))
                        continue;
                    cats.add(c);
                }
                // capped per category and in total
                res.addAll(RecipeCap.collect(cats,
                        c -> new ArrayList<>(v.recipes(c, out)),
                        (c, r) -> readOne(v, c, r, out), perCat, total));
            } catch (Throwable t) {
                // addAll runs only after collect returns, so a failure anywhere in the read leaves
                // the result empty instead of partly filled.
                AnrRoNeo.LOG.warn("[anrro] {} recipe read failed", v.name(), t);
            }
            // Nanoseconds to milliseconds: for example, 1,500,000,000 ns / 1,000,000 = 1500 ms,
            // which is over 1000 and gets logged.
            long ms = (System.nanoTime() - t0) / 1000000;
            if (ms > 1000)
                AnrRoNeo.LOG.info("[anrro] slow {} read: {} took {} ms for {} recipe(s)", v.name(),
                        out.getHoverName().getString(), ms, res.size());
            return res;
        }
    }

    /**
     * Converts the single recipe a viewer layout is showing, with the same readiness checks as
     * read but without its lock or caps; any failure gives null.
     */
    NeoRecipe readShown(Object layout, ItemStack out) {
        RecipeViewer v = viewer();
        if (out == null || out.isEmpty() || !v.ready())
            return null;
        try {
            return readOne(v, v.category(layout), v.recipe(layout), out);
        } catch (Throwable t) {
            return null;
        }
    }

    /** One recipe read through the viewer, or null when unreadable. */
    private static NeoRecipe readOne(RecipeViewer v, Object cat, Object r, ItemStack out) {
        try {
            RecipeViewer.Raw raw = v.read(cat, r, out);
            if (raw == null)
                return null;
            // A null RecipeRead means the raw recipe could not be turned into inputs and an output
            // count, so the recipe is skipped.
            RecipeRead<ItemStack> read = RecipeRead.of(STACKS, out, raw.outputs,
                    raw.inputs, () -> raw.inputs, raw.fluids);
            if (read == null)
                return null;
            // The requested output is copied, so later changes to the caller's stack do not alter
            // the stored recipe.
            return new NeoRecipe(raw.category, raw.uid, raw.mod, raw.recipe, out.copy(), raw.grid,
                    read.modifier, read.upgrade, read.inputs, read.slots, read.made);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Lets the shared RecipeRead logic compare, count and resize ItemStacks; each stack is its own
     * only subtype and its own concrete form.
     */
    private static final RecipeRead.Stacks<ItemStack> STACKS = new RecipeRead.Stacks<ItemStack>() {
        public boolean isEmpty(ItemStack s) {
            return s.isEmpty();
        }

        public boolean sameItem(ItemStack a, ItemStack b) {
            return INDEX.sameItem(a, b);
        }

        public int count(ItemStack s) {
            return s.getCount();
        }

        public List<ItemStack> subtypes(ItemStack s) {
            return Collections.singletonList(s);
        }

        public ItemStack concrete(ItemStack s) {
            return s;
        }

        public ItemStack withCount(ItemStack s, int count) {
            return s.copyWithCount(count);
        }

        public boolean inputIsOutput(ItemStack in, ItemStack out) {
            // Different items are never an input-is-output case.
            if (in.getItem() != out.getItem())
                return false;
            if (in.isDamageableItem()) // damageable items count as the same item
                return true;
            // For other items, ModifierRule decides from the viewer's subtype strings, either of
            // which may be null when the lookup failed.
            return ModifierRule.inputIsOutput(true, false, 0, 0,
                    INDEX.subtypeOf(in), INDEX.subtypeOf(out));
        }

        public boolean addsData(ItemStack out, ItemStack in) {
            // True when some tag of the output is missing from the input or has a different value;
            // tags present only on the input do not count. For example, out {a=1,b=2} against in
            // {a=1} is true, while out {a=1} against in {a=1,c=3} is false.
            Map<String, Object> o = INDEX.tags(out);
            Map<String, Object> i = INDEX.tags(in);
            for (Map.Entry<String, Object> e : o.entrySet())
                if (!Objects.equals(e.getValue(), i.get(e.getKey())))
                    return true;
            return false;
        }
    };

    /**
     * Any viewer failure becomes null instead of an exception.
     */
    String subtypeOf(ItemStack s) {
        try {
            return viewer().subtype(s);
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public String category(NeoRecipe r) {
        // The category is reported as the recipe's uid, and the fuel cache is keyed by that
        // string.
        return r.uid();
    }

    @Override
    public boolean grid(NeoRecipe r) {
        return r.grid;
    }

    @Override
    public List<ItemStack> inputs(NeoRecipe r) {
        return r.inputs;
    }

    @Override
    public List<List<ItemStack>> alternatives(NeoRecipe r) {
        return r.slots;
    }

    @Override
    public int made(NeoRecipe r) {
        return r.made;
    }

    @Override
    public boolean modifier(NeoRecipe r) {
        return r.modifier;
    }

    @Override
    public boolean upgrade(NeoRecipe r) {
        return r.upgrade;
    }

    @Override
    public String recipeMod(NeoRecipe r) {
        return r.mod;
    }

    @Override
    public List<ItemStack> listedInputs(NeoRecipe r) {
        // Returns the same list as inputs.
        return r.inputs;
    }

    @Override
    public RecipeView<ItemStack> view(NeoRecipe r) {
        if (r == null)
            return null;
        // Only a successful draw is cached; after a failure the field stays null, so the next call
        // tries again.
        if (r.view != null)
            return r.view;
        try {
            r.view = viewer().view(r);
        } catch (Throwable t) {
            AnrRoNeo.LOG.warn("[anrro] recipe drawing failed", t);
        }
        return r.view;
    }

    @Override
    public String machineName(NeoRecipe r) {
        RecipeView<ItemStack> v = view(r);
        // The machine is named after the catalyst stack when the drawn view has one; otherwise the
        // viewer's title for the category is used.
        if (v != null && !v.catalyst().isEmpty())
            return v.catalyst().getHoverName().getString();
        return viewer().title(r.category);
    }

    @Override
    public String recipeSubtitle(NeoRecipe r) {
        return null;
    }

    // -- viewer-provided query facts; empty without a ready viewer --

    @Override
    public Set<String> catalystOf(ItemStack block) {
        // Empty for a null or empty stack or a viewer that is not ready.
        if (block == null || block.isEmpty() || !viewer().ready())
            return Collections.emptySet();
        return viewer().catalystOf(block);
    }

    @Override
    public Set<String> transferInto(Object container) {
        // Only container menus are passed to the viewer; anything else gets an empty set.
        if (!(container instanceof AbstractContainerMenu) || !viewer().ready())
            return Collections.emptySet();
        return viewer().transferInto((AbstractContainerMenu) container);
    }

    /**
     * Keyed by category uid. A category without fuel is stored as Optional.empty, so
     * computeIfAbsent caches that negative answer instead of recomputing it.
     */
    private final Map<String, Optional<Object>> fuels = new HashMap<>();

    /**
     * Catalyst stacks per category, converted to keys; null until the first fuelIcon call or after
     * reset.
     */
    private Map<String, List<Object>> catalystKeys;

    /**
     * A fuel icon (viewer-native) when the recipe needs one, computed once per
     * category and cached.
     */
    @Override
    public synchronized Object fuelIcon(NeoRecipe r) {
        RecipeViewer v = viewer();
        // Returning here stores nothing, so a call made before the viewer is ready does not leave
        // an empty entry behind.
        if (r == null || !v.ready())
            return null;
        return fuels.computeIfAbsent(category(r), k -> {
            try {
                // Built once from all of the viewer's catalyst lists and reused for every category
                // until reset.
                if (catalystKeys == null) {
                    catalystKeys = new HashMap<>();
                    for (Map.Entry<String, List<ItemStack>> e : v.catalysts().entrySet()) {
                        List<Object> ks = new ArrayList<>();
                        for (ItemStack o : e.getValue())
                            ks.add(key(o));
                        catalystKeys.put(e.getKey(), ks);
                    }
                }
                // A null from FuelRule means the category needs no fuel.
                String f = FuelRule.fuel(k, catalystKeys);
                if (f == null)
                    return Optional.<Object>empty();
                // without an icon, a generic Boolean mark still shows that fuel is needed
                Object icon = v.icon(f);
                return Optional.<Object>of(icon != null ? icon : Boolean.TRUE);
            } catch (Throwable ignored) {
                // A failure is also cached as no fuel, so that category is not retried until
                // reset.
                return Optional.<Object>empty();
            }
        }).orElse(null);
    }

    @Override
    public boolean searchFocused() {
        try {
            // Any viewer failure counts as the search field not being focused.
            return viewer().searchFocused();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
