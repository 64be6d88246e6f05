package net.pelsator.anrro.forge;

import net.minecraftforge.common.ForgeConfigSpec;

/** Forge client config built from SettingsSpec; mirrors the shared settings into the config file. */
final class ForgeConfig {
    private ForgeConfig() {}

    /** Flags passed to SettingsSpec.offered; both off. */
    static final boolean JK = false;
    static final boolean TUTORIAL = false;

    /** Setting key -> its config value. */
    private static final java.util.Map<String, ForgeConfigSpec.ConfigValue<?>> VALUES = new java.util.LinkedHashMap<>();
    /**
     * Must stay below VALUES: build fills the map during class initialization.
     */
    static final ForgeConfigSpec SPEC = build();

    private static ForgeConfigSpec build() {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        for (net.pelsator.anrro.drill.SettingsSpec.Page page : net.pelsator.anrro.drill.SettingsSpec.Page.values()) {
            // One config section per settings page, named by the page in lower case.
            b.push(page.name().toLowerCase(java.util.Locale.ROOT));
            for (net.pelsator.anrro.drill.SettingsSpec.Entry e : net.pelsator.anrro.drill.SettingsSpec.ALL) {
                if (e.page != page || !net.pelsator.anrro.drill.SettingsSpec.offered(e, JK, TUTORIAL)) continue;
                b.comment(e.comment);
                String id = id(e.key);
                ForgeConfigSpec.ConfigValue<?> v;
                switch (e.kind) {
                    case BOOL: v = b.define(id, (Boolean) e.def); break;
                    case INT: v = b.defineInRange(id, (Integer) e.def, (int) e.min, (int) e.max, Integer.class); break;
                    case DOUBLE: v = b.defineInRange(id, (Double) e.def, e.min, e.max, Double.class); break;
                    case CHOICE: v = b.define(id, (String) e.def,
                        o -> o != null && e.choices.contains(String.valueOf(o))); break;
                    // Every other kind is treated as a list of strings.
                    default: v = b.defineList(id, (java.util.List<String>) e.def, o -> o instanceof String); break;
                }
                VALUES.put(e.key, v);
            }
            b.pop();
        }
        return b.build();
    }

    /** Turns a setting key into a camelCase config id ("clear on mouse down" -> clearOnMouseDown). */
    static String id(String key) {
        StringBuilder out = new StringBuilder();
        boolean up = false;
        for (char c : key.toCharArray()) {
            if (!Character.isLetterOrDigit(c)) up = out.length() > 0;
            else { out.append(out.length() == 0 ? Character.toLowerCase(c) : up ? Character.toUpperCase(c) : c); up = false; }
        }
        return out.toString();
    }

    /** Copies the config file's values into the running settings. */
    static void apply() {
        for (java.util.Map.Entry<String, ForgeConfigSpec.ConfigValue<?>> v : VALUES.entrySet())
            net.pelsator.anrro.drill.SettingsSpec.of(v.getKey()).set(value(v.getValue().get()));
    }

    /** Lists are copied so the running settings hold their own copy. */
    private static Object value(Object o) {
        return o instanceof java.util.List ? new java.util.ArrayList<>((java.util.List<?>) o) : o;
    }

    /** Sets a setting and writes it to the config file right away. */
    @SuppressWarnings("unchecked")
    static void set(String key, Object value) {
        net.pelsator.anrro.drill.SettingsSpec.Entry e = net.pelsator.anrro.drill.SettingsSpec.of(key);
        // Unknown keys are ignored.
        if (e == null) return;
        e.set(value);
        ForgeConfigSpec.ConfigValue<Object> v = (ForgeConfigSpec.ConfigValue<Object>) VALUES.get(key);
        // Settings that are not in the file change in memory only.
        if (v == null) return;
        // Writes back e.get() rather than the argument, so the file holds exactly what the setting
        // stored.
        try { v.set(e.get()); v.save(); }
        catch (Exception ex) { AnrRoForge.LOG.warn("[anrro] settings save failed", ex); }
    }

    /** Restores the default of every setting that SettingsLayout marks as resettable. */
    static void reset() {
        for (String k : VALUES.keySet()) {
            net.pelsator.anrro.drill.SettingsSpec.Entry e = net.pelsator.anrro.drill.SettingsSpec.of(k);
            if (net.pelsator.anrro.drill.SettingsLayout.resets(k)) set(k, e.def);
        }
    }
}
