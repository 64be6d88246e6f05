package net.pelsator.anrro.drill;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Runtime-mutable settings, held as plain statics: written by the config side, read by the renderer and the drill.
 */
public final class Settings {
    /** Which corner of the grid panel the entry buttons stack from. */
    public enum Anchor {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    /** Live bindings the config screen writes; read each frame by the renderer. */
    public static Anchor anchor = Anchor.BOTTOM_LEFT;

    public static int offsetX = 4;
    public static int offsetY = 4;
    public static double scale = 1.0;
    /** Row cap for the window buttons. */
    public static int maxRows = 24;
    /** Whether the entry-button stacks reflect the inventory. */
    public static boolean reflectInventory = true;

    /** Toggle for the JEI buttons. On by default. */
    public static boolean jeiButton = true;

    /** Which recipe viewer's button set the grid window draws. */
    public enum Viewer {
        EMI,
        JEI
    }

    public static Viewer recipeViewer = Viewer.EMI;

    /** Whether to yield to JEC when it is active. */
    public static boolean jecCompat = true;

    /** Which inputs recipe-following recurses into. */
    public static FollowMode followMode = FollowMode.SHAPE;

    /** The order the drill walks in. */
    public static DrillOrder drillOrder = DrillOrder.BFS;

    /** The drill's expansion cap. */
    public static int drillMaxItems = 4000;

    /** How find-recipe colors its highlights. */
    public static int findColoring = 2;

    /** Whether the walk may switch to another recipe. Off by default. */
    public static boolean cycleRecipes = false;

    public static final boolean RECIPE_BUILDER_DEFAULT = true;

    public static boolean recipeBuilder = RECIPE_BUILDER_DEFAULT;

    public static final boolean ALWAYS_SHOW_BUILDER_DEFAULT = false;

    public static boolean alwaysShowBuilder = ALWAYS_SHOW_BUILDER_DEFAULT;

    /** Hide queue rows that are already confirmed. On by default. */
    public static boolean hideConfirmed = true;

    /** Group queue rows by mod. On by default. */
    public static boolean groupByMod = true;

    /** The guide's row order. */
    public static ItemQueue.Order guideOrder = ItemQueue.Order.BY_MACHINE;

    /** What happens to finished items. */
    public static ItemQueue.Finished finishedItems = ItemQueue.Finished.REMOVE;

    public static final boolean LOOK_PICKS_STEP_DEFAULT = false;

    /** Whether look-picking selects a step. */
    public static boolean lookPicksStep = LOOK_PICKS_STEP_DEFAULT;

    public static final boolean STEPS_STAY_DONE_DEFAULT = true;

    /** Whether done steps stay. */
    public static boolean stepsStayDone = STEPS_STAY_DONE_DEFAULT;

    public static final boolean USE_VARIANTS_DEFAULT = true;

    /** Whether variants are used. */
    public static boolean useVariants = USE_VARIANTS_DEFAULT;

    /** Hints, on by default. */
    public static boolean hints = true;

    /** The tutorial, on by default. */
    public static boolean tutorial = true;

    /** The default prefixes naming basic materials. */
    public static final String[] BASIC_PREFIXES = {
        "ingot", "gem", "dust", "nugget", "log", "plank", "stick", "cobblestone", "dye", "string", "leather",
        "slimeball",
    };

    /**
     * Volatile so a replacement array set on one thread is seen by readers on others. The caller's
     * array is held as given, not copied.
     */
    private static volatile String[] basicPrefixes = BASIC_PREFIXES;

    /** The effective prefix list: {@link #BASIC_PREFIXES} unless overridden. */
    public static String[] basicPrefixes() {
        // Returns the held array itself, so writing into it changes the effective list, and
        // BASIC_PREFIXES too while not overridden.
        return basicPrefixes;
    }

    /** Set the effective prefix list. */
    public static void basicPrefixes(String[] prefixes) {
        basicPrefixes = prefixes;
    }

    /** The excluded mechanism (category) uids, in insertion order; guarded by the class monitor. */
    private static Set<String> excludedMechanisms = new LinkedHashSet<>();

    private Settings() {}

    /** An unmodifiable snapshot of the exclusions. */
    public static synchronized Set<String> excludedMechanisms() {
        // Copied under the lock, so later toggles never show through and callers can iterate
        // without holding the monitor.
        return Collections.unmodifiableSet(new LinkedHashSet<>(excludedMechanisms));
    }

    /** Replace the exclusions with a copy of {@code uids}. */
    public static synchronized void excludedMechanisms(String[] uids) {
        // Replaces the whole set. Duplicate uids collapse, keeping the first one's position, and a
        // null array throws.
        excludedMechanisms = new LinkedHashSet<>(Arrays.asList(uids));
    }

    /** Exact uid-set membership; null is never excluded. */
    public static synchronized boolean isExcluded(String categoryUid) {
        // A null uid is treated as not excluded, even if one was toggled into the set.
        return categoryUid != null && excludedMechanisms.contains(categoryUid);
    }

    /** Flip one mechanism's exclusion; returns whether it is now excluded. */
    public static synchronized boolean toggleExcluded(String categoryUid) {
        // remove returns true only when the uid was present, so now is true exactly when it was
        // absent. It is then re-added at the end of the insertion order.
        boolean now = !excludedMechanisms.remove(categoryUid);
        if (now) {
            excludedMechanisms.add(categoryUid);
        }
        return now;
    }

    /** The settings for a drill walk, with a snapshot of the current exclusions. */
    public static WalkSettings walkSettings(boolean jecActive) {
        // The exclusions are a snapshot taken under the lock, but the other fields are read as
        // they stand, without synchronization.
        return new WalkSettings(
                followMode, drillOrder, drillMaxItems, excludedMechanisms(), jecActive, cycleRecipes);
    }
}
