package net.pelsator.anrro.drill;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The settings UI's layout, labels and support wording. Presentation only: value types and ranges
 * live in {@link SettingsSpec}.
 *
 * Keys are the pages' row keys (config keys, or the #-prefixed action rows).
 */
public final class SettingsLayout {

    /**
     * Holds constants and static helpers only, so it is never instantiated.
     */
    private SettingsLayout() {}

    /** Keys a reset leaves alone: the tutorial's progress state. */
    private static final List<String> NOT_RESET = list(SettingsLayout.TUTORIAL_SEEN, "Tutorial lessons running");
    /** Whether a reset clears this key. */
    public static boolean resets(String key) { return !NOT_RESET.contains(key); }
    /** True for the two reset action rows. */
    public static boolean unselectsFirst(String key) {
        // Any other key, null included, returns false.
        return RESET.equals(key) || RESET_RECIPES.equals(key);
    }

    // Row keys.
    public static final String ALWAYS_SHOW_BUILDER = "Always Show Recipe Builder";
    public static final String HIDE_CONFIRMED = "Hide Confirmed Recipes";
    public static final String GROUP_BY_MOD = "Group By Mod";
    public static final String TUTORIAL = "Tutorial";
    public static final String GUIDED_MODE = "Guided mode";
    public static final String GUIDE_ORDER = "Guide Order";
    public static final String FINISHED_ITEMS = "Finished Items";
    public static final String LOOK_PICKS_STEP = "Look Picks Step";
    public static final String STEPS_STAY_DONE = "Steps Stay Done";
    public static final String USE_VARIANTS = "Use Variant When Available";
    /**
     * Sub-page titles. They have help text but appear in no row list, so SettingsSpec.page never
     * yields them as rows.
     */
    public static final String POSITION_TITLE = "Overlay Position";
    public static final String ADVANCED_TITLE = "Advanced";
    /**
     * NOT_RESET lists this key, so a reset leaves it alone. No SettingsSpec entry has this key,
     * so SettingsSpec.page treats it as an action row.
     */
    public static final String TUTORIAL_SEEN = "Tutorial hints seen";
    public static final String FIND_COLORING = "Find coloring recipes";
    /**
     * The '#' prefix keeps action rows apart from config keys, so SettingsSpec.of returns null for
     * them.
     */
    public static final String RESET = "#reset";
    public static final String RESET_RECIPES = "#resetRecipes";
    public static final String REPLAY_TUTORIAL = "#replayTutorial";

    /** Rows only active while guided mode is on. */
    private static final List<String> NEEDS_GUIDED = list(ALWAYS_SHOW_BUILDER, HIDE_CONFIRMED,
            GROUP_BY_MOD, GUIDE_ORDER, FINISHED_ITEMS, LOOK_PICKS_STEP, STEPS_STAY_DONE,
            USE_VARIANTS);
    /** The position sub-page, in its own order. */
    public static final List<String> POSITION = list("anchor", "offsetX",
            "offsetY", "scale", "maxRows");
    /** The overlay size key. */
    public static final String SIZE = "scale";
    /** The recipe viewer choice row. */
    public static final String RECIPE_VIEWER = "Recipe viewer";

    /** The whole main settings page, in order. */
    public static final List<String> MAIN = list(GUIDED_MODE, ALWAYS_SHOW_BUILDER, HIDE_CONFIRMED,
            GROUP_BY_MOD, GUIDE_ORDER, FINISHED_ITEMS, LOOK_PICKS_STEP, STEPS_STAY_DONE,
            USE_VARIANTS, TUTORIAL);

    /** The advanced sub-page, declared order (settings first, then the one-press actions). */
    public static final List<String> ADVANCED = list("Recipe follow mode", "Drill order",
            "Cycle recipes", "reflectInventory", RECIPE_VIEWER, "jeiButton",
            "Just Enough Calculation Compatibility", "Drill graph size cap", "Excluded mechanisms",
            "Basic material prefixes", FIND_COLORING, TUTORIAL_SEEN, RESET, RESET_RECIPES);

    /**
     * Main-page keys other than GUIDED_MODE are missing here on purpose, because the key itself is
     * already the display text that label() falls back to.
     */
    private static final Map<String, String> LABELS = new HashMap<>();
    static {
        LABELS.put(GUIDED_MODE, "Guided Mode");
        LABELS.put("Recipe follow mode", "Follow Mode");
        LABELS.put("Drill order", "Drill Order");
        LABELS.put("Cycle recipes", "Cycle Recipes");
        LABELS.put("reflectInventory", "Subtract Inventory");
        LABELS.put(RECIPE_VIEWER, "Recipe Viewer");
        LABELS.put("jeiButton", "JEI Goggle Button");
        LABELS.put("Just Enough Calculation Compatibility", "JEC Compatibility");
        LABELS.put("Drill graph size cap", "Graph Size Cap");
        LABELS.put("Excluded mechanisms", "Excluded Mechanisms");
        LABELS.put("Basic material prefixes", "Basic Material Prefixes");
        LABELS.put(FIND_COLORING, "Find Coloring Recipes");
        LABELS.put(TUTORIAL_SEEN, "Reset Tutorial Progress");
        LABELS.put(RESET, "Reset");
        LABELS.put(RESET_RECIPES, "Reset Recipes");
        LABELS.put(REPLAY_TUTORIAL, "Replay Tutorial");
    }
    /** Short row label, or the key itself when it has none. */
    public static String label(String key) { String l = LABELS.get(key); return l != null ? l : key; }

    // Descriptions: one line, what the knob DOES.
    private static final Map<String, String> HELP = new HashMap<>();
    static {
        HELP.put(GUIDED_MODE, "Step-by-step crafting guide");
        HELP.put(ALWAYS_SHOW_BUILDER, "Goggle opens the recipe tree");
        HELP.put(HIDE_CONFIRMED, "Fold branches that are all decided");
        HELP.put(GROUP_BY_MOD, "A mod's branch keeps to its recipes or vanilla");
        HELP.put(GUIDE_ORDER, "Several items: by machine or one by one");
        HELP.put(FINISHED_ITEMS, "Made items stay listed or leave");
        HELP.put(LOOK_PICKS_STEP, "Looking at a machine shows its step");
        HELP.put(STEPS_STAY_DONE, "A finished step stays done, even if its items are used or stored");
        HELP.put(USE_VARIANTS, "A picked item's variants count too");
        HELP.put(TUTORIAL, "Control hints");
        HELP.put(POSITION_TITLE, "Move and resize the overlay");
        HELP.put(ADVANCED_TITLE, "More options");
        HELP.put("Recipe follow mode", "Recipes J/K follow");
        HELP.put("Drill order", "J/K recipe order");
        HELP.put("Cycle recipes", "One page per item");
        HELP.put("reflectInventory", "Subtract what you carry");
        HELP.put(RECIPE_VIEWER, "JEI or EMI, when both are there");
        HELP.put("jeiButton", "Goggle on JEI recipes");
        HELP.put("Just Enough Calculation Compatibility", "Use JEC's calculator");
        HELP.put("Drill graph size cap", "Recipe walk limit");
        HELP.put("Excluded mechanisms", "Machines ALL mode skips");
        HELP.put("Basic material prefixes", "Where the tree stops");
        HELP.put(FIND_COLORING, "Levels searched for a base item (0 off)");
        HELP.put(TUTORIAL_SEEN, "Replay the tutorial");
        HELP.put(RESET, "All settings to default");
        HELP.put(RESET_RECIPES, "Forget every recipe pick");
        HELP.put(REPLAY_TUTORIAL, "Show the hand tutorial again");
    }
    /**
     * Returns null for keys with no entry, such as the position rows "anchor" and "offsetX", so
     * callers must handle null.
     */
    public static String help(String key) { return HELP.get(key); }

    /** Rows that only act in the J/K walk; inactive while guided mode is on. */
    private static final List<String> JK_ONLY = list("Cycle recipes", "reflectInventory",
            "Drill graph size cap", "Recipe follow mode");
    /** Slider ceilings lower than the config's bounds. A key outside the map keeps its
     * config-declared ceiling. */
    private static final Map<String, Integer> SLIDER_MAX = new HashMap<>();
    static { SLIDER_MAX.put("Drill graph size cap", 20000); }
    /** Key pairs shown as one setting. */
    public static final List<String[]> MERGED = Collections.singletonList(
            new String[] { "shapeScale", "scale" });

    /** Config entries the overlay no longer offers as rows. */
    public static final List<String> REMOVED = list("enabled",
            "Recipe builder (experimental)");
    /** The tutorial setting carried over from the old hints flag. */
    public static boolean tutorialFromLegacy(boolean hints) { return hints; }

    /** Whether a row is active under the current guided-mode value. */
    public static boolean enabled(String key, boolean guided) {
        // NEEDS_GUIDED is checked first, so a key in both lists would follow guided mode. With
        // guided on, only JK_ONLY rows are off. With guided off, only NEEDS_GUIDED rows are off.
        // Keys in neither list are always active.
        if (NEEDS_GUIDED.contains(key)) return guided;
        return !JK_ONLY.contains(key) || !guided;
    }
    /** Shown in place of a disabled row's helper text, so the greyed value below has its why. */
    public static String disabledHelp(String key) {
        // Any key outside NEEDS_GUIDED gets "J/K only", even one that is never disabled. The text
        // only makes sense after enabled() returned false.
        return NEEDS_GUIDED.contains(key) ? "Needs Guided Mode" : "J/K only";
    }

    /** Half the content width less a margin, kept between 100 and 200. */
    public static int buttonWidth(int contentW) { return Math.max(100, Math.min(200, (contentW - 30) / 2)); }

    /** Displayed form of an enum constant's name: MOST_RECENT shows as "MOST Recent"-style words,
     * the first letter of each word kept and the rest lowercased. Names without '_' are returned
     * unchanged. */
    public static String valueLabel(String enumName) {
        // Names without '_' keep their case, so "BFS" stays "BFS".
        if (enumName.indexOf('_') < 0) return enumName;
        StringBuilder out = new StringBuilder();
        // A leading or doubled '_' yields empty pieces, which the next line skips. Trailing ones
        // are dropped by split itself.
        for (String word : enumName.split("_")) {
            if (word.isEmpty()) continue;
            // The space goes only between kept words, so skipped pieces never leave double spaces.
            if (out.length() > 0) out.append(' ');
            // The first letter is kept as it is, not uppercased. For example, BY_MACHINE becomes
            // "By Machine" and ITEM_BY_ITEM becomes "Item By Item".
            out.append(word.charAt(0))
               .append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }

    /** Upper range for a slider row: the config's bound, lowered by SLIDER_MAX when set. */
    public static double sliderMax(String key, double configMax) {
        // Math.min means SLIDER_MAX can only lower the ceiling. The graph cap's config max of
        // 100000 shows as 20000, but a config max below 20000 would still win.
        Integer m = SLIDER_MAX.get(key);
        return m == null ? configMax : Math.min(configMax, m);
    }

    /** Page capacity: two rows per line, at least one line. */
    public static int perPage(int rowsFit) { return Math.max(1, rowsFit) * 2; }

    /** Page count for n rows at a capacity; an empty list is still one (empty) page, not zero. */
    public static int pages(int n, int perPage) {
        // Ceiling division with perPage > 0, which perPage() always gives, since its result is at
        // least 2. For example, 9 rows at 4 per page gives (9+3)/4 = 3 pages, and 0 rows gives
        // max(1, 0) = 1.
        return Math.max(1, (n + perPage - 1) / perPage);
    }

    private static List<String> list(String... keys) {
        // Callers cannot modify the row lists, so their order and contents are fixed after class
        // init.
        return Collections.unmodifiableList(Arrays.asList(keys));
    }
}
