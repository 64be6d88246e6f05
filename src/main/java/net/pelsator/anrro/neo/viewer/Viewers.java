package net.pelsator.anrro.neo.viewer;

import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.drill.ViewerRule;
import net.pelsator.anrro.neo.AnrRoNeo;
import net.pelsator.anrro.neo.viewer.jei.JeiViewer;
import net.pelsator.anrro.neo.viewer.vanilla.VanillaViewer;
import net.neoforged.fml.ModList;

/**
 * Resolves the active {@link RecipeViewer}. Resolution goes through {@link ViewerRule#pick}, re-run each call
 * so a Settings change takes effect on the next call. One viewer for the whole game.
 */
public final class Viewers {

    private Viewers() {}

    /**
     * Checked once, when the class initialises, so this flag does not follow later changes.
     */
    public static final boolean JEI = ModList.get().isLoaded("jei");
    /**
     * Always false, so ViewerRule.pick is never told EMI is loaded.
     */
    public static final boolean EMI = false;

    private static final RecipeViewer VANILLA = new VanillaViewer();
    /**
     * Null until JEI is first picked, then reused for the rest of the game.
     */
    private static RecipeViewer jei;
    /**
     * Starts null, so the first tick always reports an edge.
     */
    private static RecipeViewer last;
    private static boolean lastReady;
    private static long lastStamp;

    /** The active viewer, as picked by {@link ViewerRule} from the loaded mods and Settings. */
    public static RecipeViewer active() {
        return switch (ViewerRule.pick(JEI, EMI, Settings.recipeViewer)) {
            // Going through Loaded keeps JeiViewer unlinked unless JEI is actually picked.
            case JEI -> jei != null ? jei : (jei = Loaded.jei());
            default -> VANILLA;
        };
    }

    /**
     * Re-resolves the active viewer and returns its ready value once per (viewer, ready, stamp) change;
     * null when nothing changed.
     */
    public static Boolean tick() {
        RecipeViewer v = active();
        boolean ready = v.ready();
        long stamp = v.stamp();
        // Null means no change; any non-null result is a new edge, even if ready is unchanged.
        if (v == last && ready == lastReady && stamp == lastStamp) return null;
        // Logs only when the viewer itself switches, not on ready or stamp changes.
        if (v != last) AnrRoNeo.LOG.info("[anrro] recipe viewer: {}", v.name());
        last = v;
        lastReady = ready;
        lastStamp = stamp;
        return ready;
    }

    // -- JEI classes kept behind their own holder so they link only when it is called. --
    private static final class Loaded {
        static RecipeViewer jei() { return JeiViewer.INSTANCE; }
    }
}
