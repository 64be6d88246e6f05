package net.pelsator.anrro.forge.viewer;

import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.drill.ViewerRule;
import net.pelsator.anrro.forge.AnrRoForge;
import net.pelsator.anrro.forge.viewer.emi.EmiViewer;
import net.pelsator.anrro.forge.viewer.jei.JeiViewer;
import net.pelsator.anrro.forge.viewer.vanilla.VanillaViewer;
import net.minecraftforge.fml.ModList;

/**
 * The chooser over the loaded recipe viewers: {@link #active()} returns whichever
 * viewer is loaded and selected.
 */
public final class Viewers {
    private Viewers() {}

    /**
     * Read once, when the class is first loaded. Loading a mod later does not update these flags.
     */
    public static final boolean JEI = ModList.get().isLoaded("jei");
    public static final boolean EMI = ModList.get().isLoaded("emi");

    /**
     * Vanilla is built right away. JEI and EMI are fetched only when first picked, so classes for
     * a viewer that isn't installed are never loaded.
     */
    private static final RecipeViewer VANILLA = new VanillaViewer();
    private static RecipeViewer jei;
    private static RecipeViewer emi;
    /**
     * These start as null, false and 0. So the first tick that gets a non-null viewer always
     * reports and logs.
     */
    private static RecipeViewer last;
    private static boolean lastReady;
    private static long lastStamp;

    /** The viewer picked from what is loaded and the player's setting. */
    public static RecipeViewer active() {
        return switch (ViewerRule.pick(JEI, EMI, Settings.recipeViewer)) {
            // The viewer is cached after the first pick. Switching the setting back and forth
            // reuses the same object.
            case JEI -> { if (jei == null) { jei = Loaded.jei(); } yield jei; }
            case EMI -> { if (emi == null) { emi = Loaded.emi(); } yield emi; }
            default -> VANILLA;
        };
    }

    /**
     * Keeps the viewer-specific classes out of reach until that viewer is picked.
     */
    private static final class Loaded {
        /**
         * These references are the only ones to the JEI and EMI classes. Resolving one when its
         * mod is absent would fail at class loading.
         */
        static RecipeViewer jei() { return JeiViewer.INSTANCE; }

        static RecipeViewer emi() { return EmiViewer.INSTANCE; }
    }

    /** Logs the active viewer when it changes. Returns its readiness when the viewer,
     *  readiness or stamp changed, else null. */
    public static Boolean tick() {
        RecipeViewer v = active();
        boolean ready = v.ready();
        long stamp = v.stamp();
        // Null means nothing changed. Boolean lets callers tell "no change" apart from "changed,
        // not ready".
        if (v == last && ready == lastReady && stamp == lastStamp) { return null; }
        // Only a switch of viewer is logged. For example, a stamp going from 3 to 4 on the same
        // viewer returns its readiness without logging.
        if (v != last) { AnrRoForge.LOG.info("[anrro] recipe viewer: {}", v.name()); }
        last = v; lastReady = ready; lastStamp = stamp;
        return ready;
    }
}
