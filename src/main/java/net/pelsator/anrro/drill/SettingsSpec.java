/*
 * Declares each setting once, as an Entry in the static list ALL that binds a key to a kind, page,
 * gate, default, bounds or choices, and getter and setter lambdas over the static fields of
 * Settings. Every write goes through Entry.set, which coerces the value with valid() before the
 * setter sees it. page() builds a screen's visible rows by walking the order lists of
 * SettingsLayout and asking of() and offered() about each key. reset() and defaultsForUnoffered()
 * walk ALL and write each default back through set. The static flags handTutorial and viewerChoice
 * are read by page() and offered(), so callers set them before asking for a page.
 */
package net.pelsator.anrro.drill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Declarative config spec: value types, defaults and ranges live here, as data.
 *
 * Writes go through an Entry's valid() path, which clamps to the range and falls back to the
 * default on junk.
 *
 * get/set delegate to the same Settings fields the rest of the mod reads.
 */
public final class SettingsSpec {

    /** Whether the main page offers the tutorial replay row. */
    public static boolean handTutorial;

    /** Stored type of a config entry. */
    public enum Kind { BOOL, CHOICE, INT, DOUBLE, LIST }

    /** Which settings screen a row shows on. */
    public enum Page { MAIN, POSITION, ADVANCED }

    /** Availability gate for a row. */
    public enum Needs {
        /**
         * offered() has no case for this gate, so it falls to the default branch and the row is
         * always offered.
         */
        NOTHING,
        /** Offered only when J/K is available. */
        JK,
        /** Offered only when there is a tutorial. */
        TUTORIAL,
        /** The guided-mode toggle: offered under the same condition as JK. */
        CHOICE_OF_GUIDED,
        /** Hidden unless both JEI and EMI are present to choose from. */
        VIEWER_CHOICE
    }

    /** Whether both JEI and EMI are present, so the viewer row is offered. */
    public static volatile boolean viewerChoice = false;

    /**
     * One tweakable setting. get/set delegate to {@link Settings}; valid() is the
     * single validation authority every write passes through.
     */
    public static final class Entry {
        public final String key;
        public final Kind kind;
        public final Page page;
        public final Needs needs;
        /**
         * For CHOICE this is the enum constant's name string, for LIST an unmodifiable string
         * list, and otherwise a boxed Boolean, Integer or Double; reset code passes it through
         * valid(), so it must pass its own kind's check.
         */
        public final Object def;
        /** Numeric bounds for INT/DOUBLE (unused otherwise). */
        public final double min, max;
        /** Allowed values for CHOICE (in order); empty otherwise. */
        public final List<String> choices;
        /** One-line description of what the value does. */
        public final String comment;
        /**
         * The setters in ALL cast their argument, for example (Boolean) v, which holds because
         * set() hands them only the output of valid().
         */
        private final Supplier<Object> get;
        private final Consumer<Object> set;

        /**
         * Package-private, so rows are built by the helper factories below or by the one direct
         * DOUBLE construction in ALL.
         */
        Entry(String key, Kind kind, Page page, Needs needs, Object def, double min, double max,
                List<String> choices, String comment, Supplier<Object> get, Consumer<Object> set) {
            this.key = key;
            this.kind = kind;
            this.page = page;
            this.needs = needs;
            this.def = def;
            this.min = min;
            this.max = max;
            this.choices = choices;
            this.comment = comment;
            this.get = get;
            this.set = set;
        }

        public Object get() { return get.get(); }
        /**
         * Validation runs before the setter, so the Settings field never receives an unchecked
         * value.
         */
        public void set(Object v) { set.accept(valid(v)); }

        /** Clamped, type-forced value, or the default on anything unusable. */
        public Object valid(Object v) {
            switch (kind) {
                case BOOL:
                    // Only a real Boolean passes; the string "true" or a null falls back to the
                    // default.
                    return v instanceof Boolean ? v : def;
                case CHOICE:
                    // Matching uses String.valueOf, so an enum constant and its name both pass:
                    // "DFS" on Drill order is kept, while "dfs" gives the default "BFS". The
                    // result is the name string, which the setter lambdas turn back into an enum
                    // with parse().
                    return v != null && choices.contains(String.valueOf(v))
                            ? String.valueOf(v) : def;
                case INT:
                    // intValue() drops the fraction before clamping: 2.9 on Find coloring recipes
                    // becomes 2, and 15 becomes the ceiling 10. The clamped double is cast back to
                    // int, so the setter receives an Integer.
                    if (!(v instanceof Number)) return def;
                    return (int) Math.max(min, Math.min(max, ((Number) v).intValue()));
                case DOUBLE:
                    if (!(v instanceof Number)) return def;
                    // Clamped to [min, max]: a scale of 5.0 becomes 3.0 and 0.1 becomes 0.25.
                    return Math.max(min, Math.min(max, ((Number) v).doubleValue()));
                default: { // LIST
                    // Builds a new mutable list of trimmed strings and drops nulls and blank
                    // elements, so [" a ", "", null] becomes ["a"].
                    if (!(v instanceof List)) return def;
                    List<String> out = new ArrayList<>();
                    for (Object o : (List<?>) v) {
                        if (o != null && !String.valueOf(o).trim().isEmpty()) out.add(String.valueOf(o).trim());
                    }
                    return out;
                }
            }
        }

        /** Cycles a CHOICE to the next allowed value; the caller writes it through set(). */
        public String nextChoice() {
            // A current value that is not among the choices gives index -1 and so yields the first
            // choice, and the modulo wraps the last choice back to the first. Call this only on
            // CHOICE entries: other kinds have empty choices, and taking the modulo of a zero size
            // throws.
            int i = choices.indexOf(String.valueOf(get()));
            return choices.get((i + 1) % choices.size());
        }
    }

    private SettingsSpec() {}

    /**
     * Keeps declaration order, which becomes both the order of the choices and the order in which
     * nextChoice cycles.
     */
    private static String[] names(Enum<?>[] values) {
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) out[i] = values[i].name();
        return out;
    }

    private static <E extends Enum<E>> E parse(Class<E> type, Object v, E fallback) {
        // Any text that is not a constant name, including String.valueOf(null), makes valueOf
        // throw, so the fallback is returned instead.
        try { return Enum.valueOf(type, String.valueOf(v)); } catch (IllegalArgumentException ex) { return fallback; }
    }

    private static Entry bool(String key, Page page, Needs needs, boolean def, String comment,
                              Supplier<Object> g, Consumer<Object> s) {
        // Bounds are unused for BOOL, so they are zero and the choice list is empty.
        return new Entry(key, Kind.BOOL, page, needs, def, 0, 0, Collections.emptyList(), comment, g, s);
    }

    private static Entry choice(String key, Page page, Needs needs, Enum<?> def, String comment,
                                Supplier<Object> g, Consumer<Object> s) {
        // getDeclaringClass gives the enum type even for a constant with its own body, so every
        // constant of the enum becomes a choice. The default is stored as a name so that valid()'s
        // contains check accepts it.
        List<String> c = Collections.unmodifiableList(Arrays.asList(names(def.getDeclaringClass().getEnumConstants())));
        return new Entry(key, Kind.CHOICE, page, needs, def.name(), 0, 0, c, comment, g, s);
    }

    private static Entry integer(String key, Page page, Needs needs, int def, int min, int max, String comment,
                                 Supplier<Object> g, Consumer<Object> s) {
        // The int bounds widen into the double fields that valid() clamps against.
        return new Entry(key, Kind.INT, page, needs, def, min, max, Collections.emptyList(), comment, g, s);
    }

    private static Entry list(String key, Page page, Needs needs, String[] def, String comment,
                              Supplier<Object> g, Consumer<Object> s) {
        // The default list is read-only, but set() never hands it to the setter as is, because
        // valid() always returns a fresh copy.
        return new Entry(key, Kind.LIST, page, needs, Collections.unmodifiableList(Arrays.asList(def)), 0, 0,
                Collections.emptyList(), comment, g, s);
    }

    /**
     * valid() has already turned every element into a String, so this toArray into String[] holds
     * for values that reach the LIST setters.
     */
    private static String[] strings(Object v) { return ((List<?>) v).toArray(new String[0]); }

    /**
     * The position in this list matters only to of(), reset() and defaultsForUnoffered(); what a
     * screen shows, and in what order, comes from the SettingsLayout lists. Enum getters return
     * name() so that get() matches the choice strings, and list getters return new copies.
     */
    public static final List<Entry> ALL = Collections.unmodifiableList(Arrays.asList(
            bool(SettingsLayout.GUIDED_MODE, Page.MAIN, Needs.CHOICE_OF_GUIDED, Settings.RECIPE_BUILDER_DEFAULT,
                    "Goggling an item opens its recipe tree and the guide walks you through crafting it."
                    + " Off: the J/K recipe walk instead",
                    () -> Settings.recipeBuilder, v -> Settings.recipeBuilder = (Boolean) v),
            bool(SettingsLayout.ALWAYS_SHOW_BUILDER, Page.MAIN, Needs.NOTHING, Settings.ALWAYS_SHOW_BUILDER_DEFAULT,
                    "Goggling an item always opens its recipe tree. Off: only while its recipe plan is"
                            + " incomplete, else just the guide (Shift+H opens the tree)",
                    () -> Settings.alwaysShowBuilder, v -> Settings.alwaysShowBuilder = (Boolean) v),
            bool(SettingsLayout.HIDE_CONFIRMED, Page.MAIN, Needs.NOTHING, true,
                    "Recipe tree: a branch whose every item is decided shows only its first item"
                            + " until you move into it",
                    () -> Settings.hideConfirmed, v -> Settings.hideConfirmed = (Boolean) v),
            bool(SettingsLayout.GROUP_BY_MOD, Page.MAIN, Needs.NOTHING, true,
                    "Recipe tree: below a recipe of a mod, its items offer only that mod's and vanilla"
                            + " recipes (vanilla first); another mod's only when neither has one",
                    () -> Settings.groupByMod, v -> Settings.groupByMod = (Boolean) v),
            choice(SettingsLayout.GUIDE_ORDER, Page.MAIN, Needs.NOTHING, ItemQueue.Order.BY_MACHINE,
                    "Several items in the list: BY_MACHINE = the fewest machine switches;"
                            + " ITEM_BY_ITEM = each item made before the next one",
                    () -> Settings.guideOrder.name(),
                    v -> Settings.guideOrder = parse(ItemQueue.Order.class, v, ItemQueue.Order.BY_MACHINE)),
            choice(SettingsLayout.FINISHED_ITEMS, Page.MAIN, Needs.NOTHING, ItemQueue.Finished.REMOVE,
                    "An item made in its count: KEEP = stays in the list with a green check;"
                            + " REMOVE = leaves the list (the last one left stays)",
                    () -> Settings.finishedItems.name(),
                    v -> Settings.finishedItems = parse(ItemQueue.Finished.class, v, ItemQueue.Finished.REMOVE)),
            bool(SettingsLayout.LOOK_PICKS_STEP, Page.MAIN, Needs.NOTHING, Settings.LOOK_PICKS_STEP_DEFAULT,
                    "Looking at a machine shows its ready step. Off: only opening it does",
                    () -> Settings.lookPicksStep, v -> Settings.lookPicksStep = (Boolean) v),
            bool(SettingsLayout.STEPS_STAY_DONE, Page.MAIN, Needs.NOTHING, Settings.STEPS_STAY_DONE_DEFAULT,
                    "A finished step stays done when its items are used or stored."
                    + " Off: every step counts the inventory live",
                    () -> Settings.stepsStayDone, v -> Settings.stepsStayDone = (Boolean) v),
            bool(SettingsLayout.USE_VARIANTS, Page.MAIN, Needs.NOTHING, Settings.USE_VARIANTS_DEFAULT,
                    "An item picked in a slot that takes several counts any of them you have (other"
                            + " planks, other stones). Off: only the item picked",
                    () -> Settings.useVariants, v -> Settings.useVariants = (Boolean) v),
            bool(SettingsLayout.TUTORIAL, Page.MAIN, Needs.TUTORIAL, true,
                    "Hint cards: the step-by-step tutorial, then a key reminder once a session",
                    () -> Settings.hints, v -> Settings.hints = (Boolean) v),

            choice("anchor", Page.POSITION, Needs.NOTHING, Settings.Anchor.BOTTOM_LEFT,
                    "Corner the overlay anchors to (set by dragging it in Overlay Position)",
                    () -> Settings.anchor.name(),
                    v -> Settings.anchor = parse(Settings.Anchor.class, v, Settings.Anchor.BOTTOM_LEFT)),
            integer("offsetX", Page.POSITION, Needs.NOTHING, 4, 0, 4096,
                    "Horizontal offset from the anchor corner (px)",
                    () -> Settings.offsetX, v -> Settings.offsetX = (Integer) v),
            integer("offsetY", Page.POSITION, Needs.NOTHING, 4, 0, 4096,
                    "Vertical offset from the anchor corner (px)",
                    () -> Settings.offsetY, v -> Settings.offsetY = (Integer) v),
            new Entry("scale", Kind.DOUBLE, Page.POSITION, Needs.NOTHING, 1.0, 0.25, 3.0,
                    Collections.emptyList(), "Overlay size, every panel (set by resizing it in Overlay Position)",
                    () -> Settings.scale, v -> Settings.scale = (Double) v),

            choice("Recipe follow mode", Page.ADVANCED, Needs.JK, FollowMode.SHAPE,
                    "J/K walk: which recipe mechanisms to follow",
                    () -> Settings.followMode.name(),
                    v -> Settings.followMode = parse(FollowMode.class, v, FollowMode.SHAPE)),
            choice("Drill order", Page.ADVANCED, Needs.NOTHING, DrillOrder.BFS,
                    "Step order: BFS = a level at a time; DFS = each branch to its leaves;"
                            + " SIMILARITY = grouped by mechanism",
                    () -> Settings.drillOrder.name(),
                    v -> Settings.drillOrder = parse(DrillOrder.class, v, DrillOrder.BFS)),
            bool("Cycle recipes", Page.ADVANCED, Needs.JK, false,
                    "J/K walk: all recipes of one item share one page",
                    () -> Settings.cycleRecipes, v -> Settings.cycleRecipes = (Boolean) v),
            bool("reflectInventory", Page.ADVANCED, Needs.JK, true,
                    "J/K walk: subtract what you carry",
                    () -> Settings.reflectInventory, v -> Settings.reflectInventory = (Boolean) v),
            choice(SettingsLayout.RECIPE_VIEWER, Page.ADVANCED, Needs.VIEWER_CHOICE,
                    Settings.Viewer.EMI,
                    "With both JEI and EMI installed: the one the overlay reads recipes from and"
                            + " puts its goggle on",
                    () -> Settings.recipeViewer.name(),
                    v -> Settings.recipeViewer = parse(Settings.Viewer.class, v, Settings.Viewer.EMI)),
            bool("jeiButton", Page.ADVANCED, Needs.NOTHING, true,
                    "Show the goggle buttons on JEI's recipe screen",
                    () -> Settings.jeiButton, v -> Settings.jeiButton = (Boolean) v),
            bool("Just Enough Calculation Compatibility", Page.ADVANCED, Needs.JK, true,
                    "Use Just Enough Calculation's calculator goal for J/K",
                    () -> Settings.jecCompat, v -> Settings.jecCompat = (Boolean) v),
            integer("Drill graph size cap", Page.ADVANCED, Needs.JK, 4000, 16, 100000,
                    "J/K walk: max items in the background recipe graph",
                    () -> Settings.drillMaxItems, v -> Settings.drillMaxItems = (Integer) v),
            list("Excluded mechanisms", Page.ADVANCED, Needs.NOTHING, new String[0],
                    "Recipe categories (JEI uids) the recipe tree never follows, unless goggled"
                            + " from; toggled with the exclusion button on JEI's recipe screen",
                    () -> new ArrayList<>(Settings.excludedMechanisms()),
                    v -> Settings.excludedMechanisms(strings(v))),
            list("Basic material prefixes", Page.ADVANCED, Needs.NOTHING, Settings.BASIC_PREFIXES,
                    "Recipe tree: pre-fill stops at items named with one of these (still expandable by hand)",
                    () -> new ArrayList<>(Arrays.asList(Settings.basicPrefixes())),
                    v -> Settings.basicPrefixes(strings(v))),
            integer(SettingsLayout.FIND_COLORING, Page.ADVANCED, Needs.NOTHING, 2, 0, 10,
                    "Recipe tree: how many recipe levels up an \"any\" slot looks for its base item (0 off)",
                    () -> Settings.findColoring, v -> Settings.findColoring = (Integer) v)));

    /** The entry for a key, or null for the #-prefixed action rows. */
    public static Entry of(String key) {
        // A linear scan that returns the first match; a key with no entry, such as the action
        // rows, TUTORIAL_SEEN or "maxRows", gives null, and so does a null key.
        for (Entry e : ALL) {
            if (e.key.equals(key)) return e;
        }
        return null;
    }

    /** Whether a row is offered under the current state. */
    public static boolean offered(Entry e, boolean jk, boolean tutorial) {
        // Only VIEWER_CHOICE reads static state (viewerChoice) instead of a parameter; JK and the
        // guided toggle share the jk flag.
        switch (e.needs) {
            case JK:
            case CHOICE_OF_GUIDED:
                return jk;
            case TUTORIAL:
                return tutorial;
            case VIEWER_CHOICE:
                return viewerChoice;
            default:
                return true;
        }
    }

    /** Rows a page shows now, in layout order, gates and the handTutorial row applied. */
    public static List<String> page(Page page, boolean jk, boolean tutorial) {
        // Any page other than MAIN or ADVANCED falls through to the POSITION order.
        List<String> order = page == Page.MAIN ? SettingsLayout.MAIN
                : page == Page.ADVANCED ? SettingsLayout.ADVANCED : SettingsLayout.POSITION;
        List<String> out = new ArrayList<>();
        for (String k : order) {
            // Keys without an entry are kept only if they are one of the two reset rows or, when
            // there is a tutorial, TUTORIAL_SEEN; any other such key, for example "maxRows" on the
            // position page, is left out.
            Entry e = of(k);
            if (e != null) {
                if (offered(e, jk, tutorial)) out.add(k);
            } else if (SettingsLayout.RESET.equals(k) || SettingsLayout.RESET_RECIPES.equals(k)) {
                out.add(k); // action rows: always offered, ordered by the layout list
            } else if (SettingsLayout.TUTORIAL_SEEN.equals(k) && tutorial) {
                out.add(k); // the forget action: offered when there is a tutorial to forget
            }
        }
        // The replay row is not in any layout list and is appended last, after TUTORIAL on the
        // main page.
        if (page == Page.MAIN && SettingsSpec.handTutorial) out.add(SettingsLayout.REPLAY_TUTORIAL);
        return out;
    }

    /** Sets every row whose gate is off back to its default. */
    public static void defaultsForUnoffered(boolean jk, boolean tutorial) {
        // Each default goes through set(), and therefore through valid(). With jk false, for
        // example, Guided mode returns to RECIPE_BUILDER_DEFAULT and Drill graph size cap to 4000,
        // and with viewerChoice false Recipe viewer returns to EMI.
        for (Entry e : ALL) if (!offered(e, jk, tutorial)) e.set(e.def);
    }

    /** Resets every offered setting to its default, except the keys SettingsLayout.resets keeps. */
    public static void reset(boolean jk, boolean tutorial) {
        for (Entry e : ALL) {
            // Neither key that NOT_RESET keeps is an entry key in ALL, so in practice this resets
            // every offered entry; entries whose gate is off are left as they are, which is what
            // defaultsForUnoffered handles.
            if (offered(e, jk, tutorial) && SettingsLayout.resets(e.key)) e.set(e.def);
        }
    }
}
