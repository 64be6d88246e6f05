package net.pelsator.anrro.neo;

import java.io.File;
import java.util.ArrayList;

import net.pelsator.anrro.drill.Settings;

/**
 * NeoForge settings: the shared {@link Settings} read and written through
 * {@link NeoConfig}.
 */
final class NeoSettings {
    /**
     * Config key under which the excluded list is stored.
     */
    private static final String EXCLUDED = "Excluded mechanisms";
    private static File old;

    private NeoSettings() {}

    /** Points the takeover at the legacy settings file. */
    static void init(File oldFile) {
        old = oldFile;
    }

    /** The config just loaded: apply it, then take a legacy file over once. */
    static void loaded() {
        NeoConfig.apply();
        if (old == null || !old.isFile())
            return;
        try {
            NeoTree d = NeoTree.read(old);
            // The legacy list is taken only while the current exclusion list is empty, so an
            // existing config value wins.
            if (d != null && d.has("excluded") && Settings.excludedMechanisms().isEmpty())
                NeoConfig.set(EXCLUDED, new ArrayList<>(d.getStrings("excluded")));
            // The legacy file is removed after the takeover, so it is read only once unless the
            // delete fails.
            if (!old.delete())
                AnrRoNeo.LOG.warn("[anrro] could not remove {}", old);
        } catch (Exception e) {
            AnrRoNeo.LOG.warn("[anrro] old settings not taken over", e);
        }
    }

    static synchronized boolean toggleExcluded(String uid) {
        boolean now = Settings.toggleExcluded(uid);
        // Writes the whole list back after every toggle.
        NeoConfig.set(EXCLUDED, new ArrayList<>(Settings.excludedMechanisms()));
        return now;
    }
}
