package net.pelsator.anrro.builder;

import java.util.List;
import java.util.Set;

import net.pelsator.anrro.drill.KeyId;

/**
 * The recipe builder's key rules and wording, each a pure function the panes and screens
 * call rather than caller-side ifs.
 */
public final class BuilderKeys
{
    public static final String STOP_WORDS = "stop at this level";

    /** The recipe screen's verbs. A verb's ordinal is its index in the per-frame state
     *  arrays, so the order must not change. */
    public enum Action
    {
        TOGGLE, ENTER, BACK, LEFT, RIGHT, UP, DOWN, VIEW, SCROLL_IN, SCROLL_OUT, HELP
    }

    /** The verb for a per-frame state index. */
    public static Action action(int key)
    {
        // Any key outside 0 to 10 throws ArrayIndexOutOfBoundsException, and reordering Action
        // silently remaps every state array.
        return Action.values()[key];
    }

    /** Whether an action stays live while a recipe viewer is over the screen: only TOGGLE. */
    public static boolean overRecipeViewer(Action a)
    {
        return a == Action.TOGGLE;
    }

    /** The per-frame key state with every action not allowed over a recipe viewer cleared. */
    public static boolean[] overRecipeViewer(boolean[] pressed)
    {
        // Slot i is read as Action ordinal i, so the array must not be longer than
        // Action.values(). Only slot 0 (TOGGLE) can stay true.
        boolean[] out = new boolean[pressed.length];
        for (int i = 0; i < pressed.length; i++)
            out[i] = pressed[i] && overRecipeViewer(action(i));
        return out;
    }
    /** Whether an action fires again while its key is held. Every action except toggle,
     *  view, and help does. */
    public static boolean repeats(Action a)
    {
        return a != Action.TOGGLE && a != Action.VIEW && a != Action.HELP;
    }

    /** Whether SHIFT modifies this action. Only BACK's does. */
    public static boolean shiftApplies(Action a)
    {
        return a == Action.BACK;
    }

    /** A key's in-text form: a glyph for the arrow and symbol keys, the passed fallback for
     *  the rest. */
    public static String glyph(KeyId key, String fallback)
    {
        return switch (key)
        {
            case UP -> "\u2191";
            case DOWN -> "\u2193";
            case LEFT -> "\u2190";
            case RIGHT -> "\u2192";
            case ENTER -> "\u21b5";
            case BACKSPACE -> "\u232b";
            case SHIFT -> "\u21e7";
            case MINUS -> "-";
            case EQUALS -> "=";
            default -> fallback;
        };
    }

    /** How a pane follows the j/k item cycle: NONE while the builder or a guide owns the
     *  keys, WALK otherwise. */
    public enum Target { NONE, WALK }

    public static Target jk(boolean builderVisible)
    {
        return jk(builderVisible, false);
    }

    /** {@code guideOn}: a guide is on and takes the bare keys, so the pane must not walk. */
    public static Target jk(boolean builderVisible, boolean guideOn)
    {
        return builderVisible || guideOn ? Target.NONE : Target.WALK;
    }

    /** Whether bare j/k is free to serve item navigation: not while the recipe builder is on. */
    public static boolean jkEnabled(boolean recipeBuilderOn)
    {
        return !recipeBuilderOn;
    }

    /** Whether the number row mirrors the builder's selection cursor. */
    public static boolean mirrors(boolean builderVisible)
    {
        return builderVisible;
    }

    /** Which way a guide shown without the tree is browsed per action: -1 for LEFT or
     *  SCROLL_OUT, 1 for RIGHT or SCROLL_IN, 0 otherwise. */
    public static int guideBrowse(Action a, boolean treeShown, boolean guideShown)
    {
        // zoom takes the scroll actions while the tree shows, and this takes them otherwise, so
        // one scroll never both zooms and browses.
        if (treeShown || !guideShown)
            return 0;
        return switch (a)
        {
            case LEFT, SCROLL_OUT -> -1;
            case RIGHT, SCROLL_IN -> 1;
            default -> 0;
        };
    }

    /** The zoom step per action while the tree shows: SCROLL_IN in, SCROLL_OUT out. */
    public static int zoom(Action a, boolean treeShown)
    {
        if (!treeShown)
            return 0;
        return a == Action.SCROLL_IN ? 1 : a == Action.SCROLL_OUT ? -1 : 0;
    }

    // --- Wording. ---
    /** The ENTER hint: the verb when there is something to select. */
    public static String enterHint(String action)
    {
        return action != null ? "select" : "nothing to select";
    }

    /** The next-decision hint: all set, the number of choices left, or the choice to select. */
    public static String nextHint(BuildTree.Next next, int left, String choice, String up, String hide)
    {
        // This is checked first, so with nothing left the choice is ignored.
        if (left == 0)
            return "all set \u00b7 " + hide + " close";
        // Example: 1 gives "1 choice left", and 3 gives "3 choices left".
        if (choice == null)
            return left + (left == 1 ? " choice left" : " choices left");
        return switch (next)
        {
            case UP -> up + " select " + choice;
            case OPTION -> "select " + choice;
            // Every Next other than UP and OPTION lands here.
            default -> "pending: select " + choice;
        };
    }

    // --- The help overlay's wording. ---

    /** The help overlay's rows; each mark's text is at its ordinal in {@link #HELP_TEXT}. */
    public enum HelpMark { SELECTED, DONE, STOP, CHOOSE, STEP, MACHINE, MOD, DIM, QUEUE, ROOTS, REMOVE }

    /**
     * Both HELP_TEXT and HelpMark hold 11 entries. The arrow and backspace escapes match glyph()
     * for DOWN, LEFT, RIGHT and BACKSPACE.
     */
    public static final String[] HELP_TEXT = {
            "selected", "select item", STOP_WORDS, "choose a recipe",
            "item number", "machine", "mod", "not used",
            "queue", "\u2193 \u2190 \u2192 items", "\u232b remove"};

    public static String helpClose(String cap)
    {
        return cap + " close";
    }

    /** The help capsule's label, depending on whether its key is held. */
    public static String helpLabel(boolean held)
    {
        return held ? "keep pressing" : "help";
    }

    /**
     * This shares STOP_WORDS with HELP_TEXT so the wording stays identical.
     */
    public static final String[] LEGEND = {"select item", STOP_WORDS,
            "choose"};

    /** Retry cadence for a target that has no recipes yet: fast before loading ends, slow
     *  after. */
    public static final long RETRY_MS = 1000;
    public static final long SLOW_RETRY_MS = 5000;

    /** How long after loading ends a goggled category is still waited for. */
    public static final long LATE_MS = 60000;

    /** A name that does not fit within twice {@code px}, as measured by {@code width}, comes
     *  back shortened and capped with an ellipsis. */
    public static String fitSmall(String name, int px,
            java.util.function.ToIntFunction<String> width)
    {
        if (name == null)
            return "";
        // The untrimmed name is measured without the ellipsis, so a name exactly 2 * px wide is
        // kept whole.
        if (width.applyAsInt(name) <= 2 * px)
            return name;
        String s = name;
        // This trims one char per pass and stops at one char, so it never returns a bare ellipsis.
        // A result may still be too wide when one char plus the ellipsis exceeds 2 * px.
        while (s.length() > 1 && width.applyAsInt(s + "\u2026") > 2 * px)
            s = s.substring(0, s.length() - 1);
        return s + "\u2026";
    }

    /** The removed-item line: the item, plus the key that re-adds it. */
    public static String removedLine(String item, String enter)
    {
        return "Removed: " + item + " \u00b7 " + enter + " re-add";
    }

    public static String currentRecipe(String item)
    {
        return "Current Recipe: " + item;
    }

    /** The undo hint. null means there is nothing to undo. */
    public static String undoHint(String last)
    {
        return last == null ? null : "undo";
    }

    /** Backspace's capsule wording: "remove" on the root, the given clear word elsewhere. */
    public static String backHint(String clear, boolean onRoot)
    {
        return onRoot ? "remove" : clear;
    }

    /** An item's pane title; recipe views add the trailing word. */
    public static String paneTitle(String item, boolean recipe)
    {
        return recipe ? item + " recipe" : item;
    }

    /** A goggled target opens the builder except at startup. */
    public static boolean opensOnGoggle(boolean startup)
    {
        return !startup;
    }

    /** alwaysShow pins the tree; otherwise it shows until the plan is complete. */
    public static boolean goggleShowsTree(boolean alwaysShow, boolean planComplete)
    {
        return alwaysShow || !planComplete;
    }

    /** What the goggle shows: TREE when pinned, already showing, or a choice is found; WAIT
     *  while loading; otherwise TREE until the plan is complete, then GUIDE. */
    public enum GoggleShows { TREE, GUIDE, WAIT }

    public static GoggleShows goggleShows(boolean alwaysShow, boolean treeShowing,
            boolean loading, boolean choiceFound, boolean planComplete)
    {
        // These are checked before loading, so a pinned tree or a found choice shows even
        // mid-load.
        if (alwaysShow || treeShowing || choiceFound)
            return GoggleShows.TREE;
        if (loading)
            return GoggleShows.WAIT;
        // alwaysShow is already handled above, so false is passed.
        return goggleShowsTree(false, planComplete) ? GoggleShows.TREE : GoggleShows.GUIDE;
    }

    /** Open the tree on a goggle click, or on a new target outside startup. */
    public static boolean opensTree(boolean goggleClicked, boolean newTarget, boolean startup)
    {
        // && binds tighter: a click opens even at startup, but a new target needs startup false.
        return goggleClicked || newTarget && opensOnGoggle(startup);
    }

    /** Whether to rebuild: always for a new target; a target without recipes is retried
     *  every RETRY_MS before loading ends and every SLOW_RETRY_MS after. */
    public static boolean rebuild(boolean sameTarget, boolean targetHasRecipes,
            long now, long lastTry, long loadingEnd)
    {
        // This treats the exclusion set as unchanged.
        return rebuild(sameTarget, true, targetHasRecipes, now, lastTry, loadingEnd);
    }

    /** The exclusion-aware form: a changed exclusion set also rebuilds at once. */
    public static boolean rebuild(boolean sameTarget, boolean sameExclusions,
            boolean targetHasRecipes, long now, long lastTry, long loadingEnd)
    {
        if (!sameTarget || !sameExclusions)
            return true;
        if (targetHasRecipes)
            return false;
        // The cadence follows when the last try fell, not the current time. Example: lastTry 10000
        // before loadingEnd retries at 11000; after loadingEnd it retries at 15000.
        long every = lastTry < loadingEnd ? RETRY_MS : SLOW_RETRY_MS;
        return now - lastTry >= every;
    }

    /** The category a goggled read must contain, or null to accept whatever it finds: null
     *  when the category is excluded, or once LATE_MS have passed since loading ended. */
    public static String goggledToFind(String cat, Set<String> excluded, long now, long loadingEnd)
    {
        // excluded must be non-null. A null cat accepts any read.
        if (cat == null || excluded.contains(cat))
            return null;
        // Long.MAX_VALUE for loadingEnd keeps the category wanted. Example: loadingEnd 100000
        // still wants cat at now 159999 and accepts anything from now 160000.
        return loadingEnd == Long.MAX_VALUE || now - loadingEnd < LATE_MS ? cat : null;
    }

    /** Whether the read holds the target: any option when nothing is goggled, otherwise an
     *  option in the goggled category. */
    public static <R> boolean targetFound(List<R> options,
            java.util.function.Function<R, String> category, String goggled)
    {
        // An empty option list is never a find. A null category never matches.
        if (goggled == null)
            return !options.isEmpty();
        for (R r : options)
            if (goggled.equals(category.apply(r)))
                return true;
        return false;
    }

    /** Wraps a read so that a target read lacking the wanted category returns null instead
     *  of its options. */
    public static <I, R> java.util.function.BiFunction<I, Boolean, List<BuildTree.Option<I, R>>>
            untilGoggled(java.util.function.BiFunction<I, Boolean, List<BuildTree.Option<I, R>>> read,
                    java.util.function.Function<R, String> category,
                    java.util.function.Supplier<String> want)
    {
        // Reads with target false pass through untouched. target must not be null, since !target
        // unboxes it.
        return (item, target) -> {
            List<BuildTree.Option<I, R>> r = read.apply(item, target);
            if (!target)
                return r;
            // The wanted category is fetched on every target read, so it follows the current
            // goggled state and LATE_MS.
            String cat = want.get();
            if (cat == null || targetFound(r, o -> category.apply(o.recipe), cat))
                return r;
            // This is null rather than an empty list, so it differs from a read that found no
            // options.
            return null;
        };
    }

    /** The saved card shows once per session. */
    public static boolean savedCard(boolean shownThisSession)
    {
        return !shownThisSession;
    }
}
