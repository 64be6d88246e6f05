/*
 * Filters and orders the recipes that produce an item, using a RecipeIndex for lookup, a follow
 * mode and an optional base category uid. follow drops modifier recipes and any that allowed
 * rejects. It then returns base-category recipes first, crafting-category ones next and all others
 * last, each group in index order. seed puts the locked base recipes in front of follow's non-base
 * results, and target also appends the allowed non-base modifiers. tree gives the same policy in
 * ALL mode, and rank scores items only in SHAPE mode.
 */
package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class FollowPolicy<I, R> {

    public static final String CRAFTING_UID = "minecraft.crafting";

    private final RecipeIndex<I, R> index;
    private final FollowMode mode;
    private final String baseUid;
    private final Set<String> excludedCategories;

    public FollowPolicy(RecipeIndex<I, R> index, FollowMode mode, String baseUid) {
        this(index, mode, baseUid, null);
    }

    public FollowPolicy(RecipeIndex<I, R> index, FollowMode mode, String baseUid, Set<String> excludedCategories) {
        this.index = index;
        // A null exclusion set becomes empty, so ALL mode then admits every category.
        this.excludedCategories = excludedCategories != null ? excludedCategories : Collections.emptySet();
        // STATION with no base uid would make allowed reject every recipe, so it falls back to
        // SHAPE, which still admits grid recipes.
        this.mode = mode == FollowMode.STATION && baseUid == null ? FollowMode.SHAPE : mode;
        this.baseUid = baseUid;
    }

    public RecipeIndex<I, R> index() {
        return index;
    }

    public List<R> follow(I item) {
        List<R> all = index.producing(item);
        if (all.isEmpty()) {
            return Collections.emptyList();
        }
        List<R> base = new ArrayList<>();
        List<R> crafting = new ArrayList<>();
        List<R> rest = new ArrayList<>();
        for (R r : all) {
            if (index.modifier(r) || !allowed(r)) {
                continue;
            }
            String cat = index.category(r);
            if (baseUid != null && baseUid.equals(cat)) {
                base.add(r);
            } else if (CRAFTING_UID.equals(cat)) {
                crafting.add(r);
            } else {
                rest.add(r);
            }
        }
        // Example: producing gives [x (crafting), y (base), z (other)], and follow returns [y, x,
        // z].
        base.addAll(crafting);
        base.addAll(rest);
        return base;
    }

    private boolean allowed(R r) {
        boolean isBase = baseUid != null && baseUid.equals(index.category(r));
        // Base-category recipes pass in every mode. STATION admits only them, SHAPE adds recipes
        // that index.grid reports true for, and ALL adds any whose category is not excluded.
        switch (mode) {
            case STATION:
                return isBase;
            case SHAPE:
                return isBase || index.grid(r);
            case ALL:
            default:
                return isBase || !excludedCategories.contains(index.category(r));
        }
    }

    public List<R> locked(I seed) {
        if (baseUid == null) {
            return Collections.emptyList();
        }
        return index.producingIn(seed, baseUid);
    }

    public List<R> seed(I seed) {
        // Locked recipes come straight from producingIn, bypassing the modifier and mode filters;
        // base recipes from follow are skipped so only the locked list supplies them.
        List<R> out = new ArrayList<>(locked(seed));
        for (R r : follow(seed)) {
            if (!isBase(r)) {
                out.add(r);
            }
        }
        return out;
    }

    public FollowPolicy<I, R> tree() {
        // Returns this when already in ALL mode; otherwise it keeps the same index, base uid and
        // exclusions.
        return mode == FollowMode.ALL ? this : new FollowPolicy<>(index, FollowMode.ALL, baseUid, excludedCategories);
    }

    public List<R> target(I seed) {
        List<R> out = seed(seed);
        for (R r : index.producing(seed)) {
            // follow drops every modifier, so allowed, non-base modifiers are added back here at
            // the end of the list.
            if (index.modifier(r) && !isBase(r) && allowed(r)) {
                out.add(r);
            }
        }
        return out;
    }

    public boolean isBase(R r) {
        return baseUid != null && baseUid.equals(index.category(r));
    }

    public int rank(I item) {
        // Outside SHAPE every item ranks 0; in SHAPE an item ranks 1 as soon as one non-modifier
        // grid recipe produces it.
        if (mode != FollowMode.SHAPE) {
            return 0;
        }
        for (R r : index.producing(item)) {
            if (index.grid(r) && !index.modifier(r)) {
                return 1;
            }
        }
        return 0;
    }
}
