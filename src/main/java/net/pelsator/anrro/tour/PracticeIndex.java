package net.pelsator.anrro.tour;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.pelsator.anrro.drill.RecipeIndex;

/**
 * A recipe index for tour practice that trims the base index: only vanilla items get recipes, and only
 * vanilla recipes whose inputs are all vanilla. The stop item keeps a single recipe, the choose and stop
 * items are never basic, and the last vanilla way of the choose item is reported as the
 * {@link #EXAMPLE_MOD} recipe. Everything else passes through to the base index.
 */
public final class PracticeIndex<I, R> implements RecipeIndex<I, R> {
    /** The mod id given to the example recipe. */
    public static final String EXAMPLE_MOD = "anrro_example";
    /** The vanilla mod id. */
    static final String VANILLA = "minecraft";

    private final RecipeIndex<I, R> base;
    private final Function<R, String> signature;
    private final I chooseItem;
    /**
     * This is the key used to compare against the choose item. chooseItem is kept for looking up
     * its recipes.
     */
    private final Object choose;
    /** Key of the stop item, or {@code null} when there is none. */
    private final Object stop;
    /** Signature of the example recipe, or {@code null} until it is first worked out. */
    private volatile String example;

    /** Index with no stop item. */
    public PracticeIndex(RecipeIndex<I, R> base, Function<R, String> signature, I choose) {
        this(base, signature, choose, null);
    }

    /** Index with a stop item, whose recipes are cut to one. */
    public PracticeIndex(RecipeIndex<I, R> base, Function<R, String> signature, I choose, I stop) {
        this.base = base;
        this.signature = signature;
        this.chooseItem = base.copy(choose);
        this.choose = base.key(choose);
        // A null stop means no item is cut to one recipe, and no stop item is exempt from being
        // basic.
        this.stop = stop == null ? null : base.key(stop);
    }

    /** The display name of the example mod, or {@code null} for any other mod id. */
    public static String modName(String id) {
        return EXAMPLE_MOD.equals(id) ? "Example Mod" : null;
    }

    private boolean vanilla(I item) {
        return VANILLA.equals(base.itemMod(item));
    }

    private boolean vanillaRecipe(R recipe) {
        /** A vanilla recipe whose inputs are all vanilla or empty. */
        if (!VANILLA.equals(base.recipeMod(recipe))) return false;
        for (var in : base.inputs(recipe)) {
            // Null and empty input slots do not disqualify a recipe.
            if (in != null && !base.isEmpty(in) && !vanilla(in)) return false;
        }
        return true;
    }

    @Override
    public List<R> producing(I item) {
        // A non-vanilla item gets no recipes at all.
        if (!vanilla(item)) return java.util.Collections.emptyList();
        var kept = new java.util.ArrayList<R>();
        for (var recipe : base.producing(item)) if (vanillaRecipe(recipe)) kept.add(recipe);
        /** The stop keeps a single way: the first with only raw inputs, else the first. */
        if (stop != null && kept.size() > 1 && stop.equals(base.key(item))) {
            for (var recipe : kept) if (rawInputs(recipe)) return java.util.Collections.singletonList(recipe);
            return java.util.Collections.singletonList(kept.get(0));
        }
        return kept;
    }

    private boolean rawInputs(R recipe) {
        for (var in : base.inputs(recipe)) {
            if (in == null || base.isEmpty(in)) continue;
            // An input counts as raw only if the base index has no recipe for it. An input whose
            // only recipes are non-vanilla therefore still counts as not raw.
            if (!base.producing(in).isEmpty()) return false;
        }
        return true;
    }

    @Override
    public List<R> producingIn(I item, String category) {
        var kept = new java.util.ArrayList<R>();
        // This filters the trimmed ways, not the base ones. The category must be non-null.
        for (var recipe : producing(item)) if (category.equals(base.category(recipe))) kept.add(recipe);
        return kept;
    }

    /** Reports the example recipe as the example mod's. */
    @Override
    public String recipeMod(R recipe) {
        var mod = base.recipeMod(recipe);
        // Non-vanilla mods are reported unchanged. Only a vanilla recipe can be the example.
        if (!VANILLA.equals(mod)) return mod;
        // The volatile field is read once, so the null check and the use see the same value.
        var ex = example;
        if (ex == null) {
            /** The example is the choose item's last way, and only when it has at least two. */
            var ways = producing(chooseItem);
            // With fewer than two ways there is no example. Nothing is cached, so this is checked
            // again on the next call.
            if (ways.size() < 2) return mod;
            // The last trimmed way is chosen, so with three ways it is ways.get(2). Concurrent
            // first calls write the same value.
            ex = example = signature.apply(ways.get(ways.size() - 1));
        }
        // Matching is by signature, so every recipe sharing that signature reports the example
        // mod.
        return ex.equals(signature.apply(recipe)) ? EXAMPLE_MOD : mod;
    }

    @Override
    public List<List<I>> alternatives(R recipe) {
        /** Vanilla candidates only; a slot with none keeps all its candidates. */
        var out = new java.util.ArrayList<List<I>>();
        for (var slot : base.alternatives(recipe)) {
            var kept = new java.util.ArrayList<I>();
            for (var it : slot) if (vanilla(it)) kept.add(it);
            // A slot with no vanilla candidates keeps all its candidates, and an empty slot stays
            // empty.
            out.add(kept.isEmpty() ? slot : kept);
        }
        return out;
    }

    @Override
    public boolean sameItem(I a, I b) {
        return base.sameItem(a, b);
    }

    /** The choose and stop items are never basic; everything else follows the base index. */
    @Override
    public boolean basic(I item) {
        var k = base.key(item);
        // k.equals(stop) is false when stop is null, so every item except choose then follows the
        // base index.
        return !choose.equals(k) && !k.equals(stop) && base.basic(item);
    }

    @Override
    public String category(R r) {
        return base.category(r);
    }

    @Override
    public boolean grid(R r) {
        return base.grid(r);
    }

    @Override
    public List<I> inputs(R r) {
        return base.inputs(r);
    }

    @Override
    public int made(R r) {
        return base.made(r);
    }

    @Override
    public boolean modifier(R r) {
        return base.modifier(r);
    }

    @Override
    public boolean upgrade(R r) {
        return base.upgrade(r);
    }

    /* The rest pass through to the base index. */

    @Override
    public Object key(I item) {
        return base.key(item);
    }

    @Override
    public Object family(I item) {
        return base.family(item);
    }

    @Override
    public boolean dye(I item) {
        return base.dye(item);
    }

    @Override
    public int count(I item) {
        return base.count(item);
    }

    @Override
    public int amount(I item) {
        return base.amount(item);
    }

    @Override
    public String itemMod(I item) {
        return base.itemMod(item);
    }

    @Override
    public String id(I item) {
        return base.id(item);
    }

    @Override
    public String exactKey(I item) {
        return base.exactKey(item);
    }

    @Override
    public boolean matchesWanted(I a, I b) {
        return base.matchesWanted(a, b);
    }

    @Override
    public Map<String, Object> tags(I item) {
        return base.tags(item);
    }

    @Override
    public I displayable(I item) {
        return base.displayable(item);
    }

    @Override
    public String subtitle(I item) {
        return base.subtitle(item);
    }

    @Override
    public boolean exactSame(I a, I b) {
        return base.exactSame(a, b);
    }

    @Override
    public I copy(I item) {
        return base.copy(item);
    }

    @Override
    public boolean isEmpty(I item) {
        return base.isEmpty(item);
    }

    @Override
    public Object encode(I item) {
        return base.encode(item);
    }

    @Override
    public I decode(Object saved) {
        return base.decode(saved);
    }

    @Override
    public String familyId(Object family) {
        return base.familyId(family);
    }

    @Override
    public Object familyOf(String saved) {
        return base.familyOf(saved);
    }
}
