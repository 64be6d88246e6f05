package net.pelsator.anrro.forge;

import java.io.File;
import java.util.ArrayList;

import net.pelsator.anrro.drill.Settings;

/** The Forge side of our settings: taking over the old settings file once the config
 *  has loaded, and storing the excluded-mechanisms list in {@code ForgeConfig}.
 *
 *  <p>{@link #loaded} runs once the config has loaded; before that, there is nothing
 *  to migrate against. */
final class ForgeSettings {

    private static final String EXCLUDED = "Excluded mechanisms";

    private static File old; // the old settings file, migrated and removed once loaded

    private ForgeSettings() {}

    /** Early, before config loading. */
    static void init(File old) {
        ForgeSettings.old = old;
    }

    /** Once the config has loaded: apply it and take over the old settings file.
     *  The excluded-mechanisms choice migrates if none is set yet; the old file is
     *  then deleted. */
    static void loaded() {
        // Applied even when there is no old file to migrate.
        ForgeConfig.apply();
        if (old == null || !old.isFile()) return;
        try {
            ForgeTree d = ForgeTree.read(old);
            // Excluded choices already in the config win. The old list is taken only when none are
            // set.
            if (d != null && d.has("excluded") && Settings.excludedMechanisms().isEmpty())
                // Take the old keys as-is.
                ForgeConfig.set(EXCLUDED, new ArrayList<>(d.getStrings("excluded")));
            // Deleted whether or not anything migrated, so migration runs once. A read failure
            // skips deletion, and the next load tries again.
            if (!old.delete()) AnrRoForge.LOG.warn("[anrro] could not remove {}", old);
        } catch (Exception e) {
            AnrRoForge.LOG.warn("[anrro] old settings not taken over", e);
        }
    }

    // ── Mechanics ────────────────────────────────────────────────────────────────

    /** Toggle a mechanism, return the new state. */
    static synchronized boolean toggleExcluded(String uid) {
        boolean now = Settings.toggleExcluded(uid);
        // The whole list is written back after every toggle, keeping the config in step with
        // Settings.
        ForgeConfig.set(EXCLUDED, new ArrayList<>(Settings.excludedMechanisms()));
        return now;
    }

}
