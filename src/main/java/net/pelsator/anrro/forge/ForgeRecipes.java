package net.pelsator.anrro.forge;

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
import net.pelsator.anrro.forge.viewer.RecipeViewer;
import net.pelsator.anrro.forge.viewer.Viewers;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** The model over the active recipe viewer: read recipes and their drawings for an item,
 *  classify them, resolve machine icons, and name machines — all normalised onto
 *  {@link ForgeRecipe} so the shared logic under {@link net.pelsator.anrro.drill.RecipeBook}
 *  works the same whichever viewer is active. The active {@link RecipeViewer} is where
 *  the viewers differ. */
public final class ForgeRecipes extends ForgeItems implements RecipeBook<ItemStack, ForgeRecipe> {

    /**
     * The single instance; STACKS and the static reset() reach the caches and helpers through it.
     */
    public static final ForgeRecipes INDEX = new ForgeRecipes();

    /** How many recipes we'll keep per machine or in total. */
    private static final int MAX_LOCKED = 512;

    /**
     * Guards read(), so viewer reads for different items never run at the same time.
     */
    private static final Object READ = new Object();

    private ForgeRecipes() {}

    /** The active recipe viewer. */
    private static RecipeViewer viewer() {
        return Viewers.active();
    }

    /** Whether {@code item} has a "show recipes" panel in the active view. */
    static boolean showRecipes(ItemStack item) {
        return item != null && !item.m_41619_() && viewer().showRecipes(item);
    }

    /** Drop the per-session caches. */
    static synchronized void reset() {
        INDEX.fuels.clear();
        INDEX.catalystKeys = null;
    }

    // ── RecipeBook<ItemStack, ForgeRecipe> ──────────────────────────────────────

    @Override
    public List<ForgeRecipe> producing(ItemStack item) {
        // No cap: every category and every recipe that makes the item.
        return read(item, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public List<ForgeRecipe> producingIn(ItemStack item, String category) {
        // Only the one category, capped at MAX_LOCKED both per category and overall.
        return read(item, category, MAX_LOCKED, MAX_LOCKED);
    }

    /** The recipes making {@code out}, optionally only in the category {@code onlyUid},
     *  capped per category and in total. One read at a time; slow reads are logged. */
    private List<ForgeRecipe> read(ItemStack out, String onlyUid, int perCat, int total) {
        synchronized (READ) {
            List<ForgeRecipe> res = new ArrayList<>();
            long t0 = System.nanoTime();
            RecipeViewer v = viewer();
            // Checked inside the lock. A null or empty item, or a viewer not yet ready, gives an
            // empty list, never null.
            if (out == null || out.m_41619_() || !v.ready()) return res;
            // If anything throws, even an Error, res stays empty and a warning is logged; the
            // caller never sees the exception.
            try {
                List<Object> cats = new ArrayList<>();
                for (Object c : v.categories(out)) {
                    // A null onlyUid keeps every category.
                    if (onlyUid != null && !onlyUid.equals(v.uid(c))) continue;
                    cats.add(c);
                }
                // Each category's recipes are copied into a fresh list before capping, so the
                // viewer's own list is never handed on.
                res.addAll(RecipeCap.collect(cats, c1 -> new ArrayList<>(v.recipes(c1, out)),
                        (c1, r) -> readOne(v, c1, r, out), perCat, total));
            } catch (Throwable t) {
                AnrRoForge.LOG.warn("[anrro] {} recipe read failed", v.name(), t);
            }
            // For example, 1,500,000,000 ns becomes 1500 ms and is logged. Exactly 1000 ms is not
            // logged.
            long ms = (System.nanoTime() - t0) / 1000000L;
            if (ms > 1000L) {
                AnrRoForge.LOG.info("[anrro] slow {} read: {} took {} ms for {} recipe(s)",
                        v.name(), out.m_41786_().getString(), ms, res.size());
            }
            return res;
        }
    }

    /** The recipe shown in {@code layout}, read for {@code out}; {@code null} if unreadable. */
    ForgeRecipe readShown(Object layout, ItemStack out) {
        RecipeViewer v = viewer();
        if (out == null || out.m_41619_() || !v.ready()) return null;
        try {
            // Same reading as read(), but for the one recipe a layout shows; any failure gives
            // null.
            return readOne(v, v.category(layout), v.recipe(layout), out);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Null when the viewer gives no raw data, when the shared reader rejects it, or when anything
     * throws. The inputs supplier always returns raw.inputs.
     */
    private static ForgeRecipe readOne(RecipeViewer v, Object cat, Object r, ItemStack out) {
        try {
            RecipeViewer.Raw raw = v.read(cat, r, out);
            if (raw == null) return null;
            RecipeRead<ItemStack> read = RecipeRead.of(STACKS, out, raw.outputs, raw.inputs, () -> raw.inputs,
                    raw.fluids);
            if (read == null) return null;
            return new ForgeRecipe(raw.category, raw.uid, raw.mod, raw.recipe, out.m_41777_(), raw.grid,
                    read.modifier, read.upgrade, read.inputs, read.slots, read.made);
        } catch (Throwable t) {
            return null;
        }
    }

    /** The stack operations the shared recipe reading needs. */
    private static final RecipeRead.Stacks<ItemStack> STACKS = new RecipeRead.Stacks<ItemStack>() {
        @Override
        public boolean isEmpty(ItemStack s) {
            return s.m_41619_();
        }

        @Override
        public boolean sameItem(ItemStack a, ItemStack b) {
            return ForgeRecipes.INDEX.sameItem(a, b);
        }

        @Override
        public int count(ItemStack s) {
            return s.m_41613_();
        }

        @Override
        public List<ItemStack> subtypes(ItemStack s) {
            // A stack is its own only subtype; it is never expanded into variants.
            return Collections.singletonList(s);
        }

        @Override
        public ItemStack concrete(ItemStack s) {
            return s;
        }

        @Override
        public ItemStack withCount(ItemStack s, int count) {
            return s.m_255036_(count);
        }

        @Override
        public boolean inputIsOutput(ItemStack in, ItemStack out) {
            // Different items never match. When m_41763_ holds, the same item is enough; otherwise
            // the viewer's subtype keys decide.
            if (in.m_41720_() != out.m_41720_()) return false;
            if (in.m_41763_()) return true;
            return ModifierRule.inputIsOutput(true, false, 0, 0, ForgeRecipes.INDEX.subtypeOf(in),
                    ForgeRecipes.INDEX.subtypeOf(out));
        }

        @Override
        public boolean addsData(ItemStack out, ItemStack in) {
            // True when out has a tag that in lacks or holds with a different value. Tags only on
            // in don't count: out {a=1}, in {a=1,b=2} gives false; out {a=1,b=2}, in {a=1} gives
            // true.
            Map<String, Object> o = ForgeRecipes.INDEX.tags(out);
            Map<String, Object> i = ForgeRecipes.INDEX.tags(in);
            for (Map.Entry<String, Object> e : o.entrySet()) {
                if (!Objects.equals(e.getValue(), i.get(e.getKey()))) return true;
            }
            return false;
        }
    };

    /** The active view's subtype key for {@code s}, or {@code null} if it can't say. */
    String subtypeOf(ItemStack s) {
        // Any throw from the viewer becomes null, the "can't say" answer.
        try {
            return viewer().subtype(s);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Fuel per category uid. Failures are cached as empty too, so they aren't retried until
     * reset().
     */
    private final Map<String, Optional<Object>> fuels = new HashMap<>();

    /** Catalyst keys per category, which fuel icons are resolved against. */
    private Map<String, List<Object>> catalystKeys;

    /** The icon for {@code recipe}'s fuel, or {@code null} for a recipe that burns
     *  nothing or can't be read. Cached per category. {@link Optional} because "no fuel"
     *  is itself worth remembering; a plain {@code null} map value can't say that. */
    @Override
    public synchronized Object fuelIcon(ForgeRecipe recipe) {
        RecipeViewer v = viewer();
        if (recipe == null || !v.ready()) return null;
        return fuels.computeIfAbsent(category(recipe), c -> {
            try {
                // Built once from the viewer's catalysts and shared by every category until
                // reset() drops it.
                if (catalystKeys == null) {
                    catalystKeys = new HashMap<>();
                    for (Map.Entry<String, List<ItemStack>> e : v.catalysts().entrySet()) {
                        List<Object> ks = new ArrayList<>();
                        for (ItemStack o : e.getValue()) ks.add(key(o));
                        catalystKeys.put(e.getKey(), ks);
                    }
                }
                String f = FuelRule.fuel(c, catalystKeys);
                if (f == null) return Optional.empty();
                Object icon = v.icon(f);
                // Boolean.TRUE when the viewer has no icon for the fuel, so a fuelled recipe still
                // gives a non-null result that differs from "no fuel".
                return Optional.<Object>of(icon != null ? icon : Boolean.TRUE);
            } catch (Throwable ignored) {
                return Optional.<Object>empty();
            }
        }).orElse(null);
    }

    /** Is the active view's search field focused? Keys must be ignored then, or
     *  clicking the field to type selects things. False on a lookup failure. */
    @Override
    public boolean searchFocused() {
        try { return viewer().searchFocused(); } catch (Throwable ignored) { return false; }
    }

    /**
     * Shared logic keys categories by the recipe uid, not by r.category.
     */
    @Override public String category(ForgeRecipe r) { return r.uid(); }
    @Override public boolean grid(ForgeRecipe r) { return r.grid; }
    @Override public java.util.List<ItemStack> inputs(ForgeRecipe r) { return r.inputs; }
    @Override public java.util.List<java.util.List<ItemStack>> alternatives(ForgeRecipe r) { return r.slots; }
    @Override public int made(ForgeRecipe r) { return r.made; }
    @Override public boolean modifier(ForgeRecipe r) { return r.modifier; }
    @Override public boolean upgrade(ForgeRecipe r) { return r.upgrade; }
    @Override public String recipeMod(ForgeRecipe r) { return r.mod; }
    /**
     * Same list as inputs(): here the listed inputs and the actual inputs don't differ.
     */
    @Override public java.util.List<ItemStack> listedInputs(ForgeRecipe r) { return r.inputs; }

    /** The way this recipe draws onto the screen, built on demand by the active view
     *  and remembered on the recipe. */
    @Override public RecipeView<ItemStack> view(ForgeRecipe r) {
        if (r == null) return null;
        // Built at most once per recipe when it succeeds. A failed build leaves view null, so the
        // next call tries again.
        if (r.view != null) return r.view;
        try { r.view = viewer().view(r); }
        catch (Throwable t) { net.pelsator.anrro.forge.AnrRoForge.LOG.warn("[anrro] recipe drawing failed", t); }
        return r.view;
    }

    @Override
    public String machineName(ForgeRecipe r) {
        RecipeView<ItemStack> v = view(r);
        // Named after the drawing's catalyst when it has one, else after the viewer's title for
        // the category.
        if (v != null && !v.catalyst().m_41619_())
            return v.catalyst().m_41786_().getString();
        return viewer().title(r.category);
    }

    @Override
    public String recipeSubtitle(ForgeRecipe r) {
        return null;
    }

    // ── Type-specific operations the shared layer needs ─────────────────────────

    @Override
    public Set<String> catalystOf(ItemStack block) {
        if (block == null || block.m_41619_() || !viewer().ready()) return Collections.emptySet();
        return viewer().catalystOf(block);
    }

    @Override
    public Set<String> transferInto(Object menu) {
        // A null menu or any non-container menu has no transfer targets.
        if (!(menu instanceof AbstractContainerMenu m) || !viewer().ready())
            return Collections.emptySet();
        return viewer().transferInto(m);
    }
}
