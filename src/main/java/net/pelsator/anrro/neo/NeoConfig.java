/*
 * Builds a NeoForge ModConfigSpec from the settings catalogue, with one section per page holding
 * each offered entry, and keeps a key-to-value map so file and in-memory settings can be synced
 * both ways. The spec is built once during class initialization. apply copies file values into the
 * settings, set writes one setting and saves the file, and reset restores resettable defaults
 * through set.
 */
package net.pelsator.anrro.neo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.pelsator.anrro.drill.SettingsLayout;
import net.pelsator.anrro.drill.SettingsSpec;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The settings, seen through NeoForge's own configuration system: one
 * section per settings page, one value per offered entry.
 */
final class NeoConfig {

    private NeoConfig() {
    }

    /**
     * Keyed by the entry's label, not the camel id. It must be declared before SPEC: static fields
     * initialize in text order, so build would otherwise find it null.
     */
    private static final Map<String, ModConfigSpec.ConfigValue<?>> VALUES = new LinkedHashMap<>();

    static final ModConfigSpec SPEC = build();

    /** Development switch; off. */
    static final boolean JK = false;

    /** Tutorial switch; off. */
    static final boolean TUTORIAL = false;

    private static ModConfigSpec build() {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        for (SettingsSpec.Page page : SettingsSpec.Page.values()) {
            // Locale.ROOT keeps the section name independent of the JVM locale.
            b.push(page.name().toLowerCase(Locale.ROOT));
            for (SettingsSpec.Entry e : SettingsSpec.ALL) {
                if (e.page != page) continue;
                // Entries not offered with both switches off stay out of the spec and out of
                // VALUES, so apply, set and reset never reach them.
                if (!SettingsSpec.offered(e, JK, TUTORIAL)) continue;
                b.comment(e.comment);
                String id = id(e.key);
                ModConfigSpec.ConfigValue<?> v;
                switch (e.kind) {
                    case CHOICE:
                        // Any non-null value whose string form is one of the entry's choices
                        // passes.
                        v = b.define(id, (String) e.def,
                                o -> o != null
                                        && e.choices.contains(String.valueOf(o)));
                        break;
                    case BOOL:
                        v = b.define(id, (Boolean) e.def);
                        break;
                    case INT:
                        v = b.defineInRange(id, (Integer) e.def,
                                (int) e.min, (int) e.max, Integer.class);
                        break;
                    case DOUBLE:
                        v = b.defineInRange(id, (Double) e.def,
                                e.min, e.max, Double.class);
                        break;
                    default: {
                        @SuppressWarnings("unchecked")
                        List<String> def = (List<String>) e.def;
                        // Every remaining kind is treated as a list of strings; new elements start
                        // as "" and only String elements pass.
                        v = b.defineList(id, def, () -> "",
                                o -> o instanceof String);
                        break;
                    }
                }
                VALUES.put(e.key, v);
            }
            b.pop();
        }
        return b.build();
    }

    /** A label, as a config key: spaces and punctuation out, camel in. */
    static String id(String key) {
        StringBuilder out = new StringBuilder();
        boolean up = false;
        // For example, "Max Speed (km/h)" becomes "maxSpeedKmH", and "HP" becomes "hP", since only
        // the first character is lowercased.
        for (char c : key.toCharArray()) {
            if (!Character.isLetterOrDigit(c)) {
                // Separators before any output leave up false, and trailing separators add
                // nothing.
                up = out.length() > 0;
                continue;
            }
            out.append(out.length() == 0 ? Character.toLowerCase(c)
                    : up ? Character.toUpperCase(c) : c);
            up = false;
        }
        return out.toString();
    }

    /** Copy the file's values into the settings. */
    static void apply() {
        for (Map.Entry<String, ModConfigSpec.ConfigValue<?>> v : VALUES.entrySet()) {
            SettingsSpec.of(v.getKey()).set(value(v.getValue().get()));
        }
    }

    /** Lists are copied so the config's own list is not shared. */
    private static Object value(Object o) {
        return o instanceof List<?> l ? new ArrayList<>(l) : o;
    }

    /** Change one setting through the config file, keeping both sides. */
    static void set(String key, Object value) {
        SettingsSpec.Entry e = SettingsSpec.of(key);
        if (e == null) return;
        e.set(value);
        // The file receives the value the entry kept after e.set, not the raw argument.
        ModConfigSpec.ConfigValue<Object> v =
                (ModConfigSpec.ConfigValue<Object>) VALUES.get(key);
        if (v == null) return;
        try {
            v.set(e.get());
            v.save();
        } catch (Exception ex) {
            AnrRoNeo.LOG.warn("[anrro] settings save failed", ex);
        }
    }

    /** Put back the defaults of the settings that reset. */
    static void reset() {
        // Each resetting key goes through set, so the file is saved once per key.
        for (String k : VALUES.keySet()) {
            SettingsSpec.Entry e = SettingsSpec.of(k);
            if (!SettingsLayout.resets(k)) continue;
            set(k, e.def);
        }
    }

}
