// Stand-in for EMI's dev.emi.emi.runtime.EmiReloadManager: whether EMI has finished loading its recipes.
package dev.emi.emi.runtime;

public final class EmiReloadManager {
    private EmiReloadManager() {}

    private static volatile boolean loaded;

    /** Sets whether the recipes are loaded (plain name: EMI's loading calls it). */
    public static void loaded(boolean now) { loaded = now; }

    public static boolean isLoaded() { return loaded; }
}
