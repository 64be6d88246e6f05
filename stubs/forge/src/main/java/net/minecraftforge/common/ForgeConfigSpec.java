// Stand-in for Forge 47's net.minecraftforge.common.ForgeConfigSpec: typed config entries with defaults and checks over a night-config toml file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class ForgeConfigSpec {
    private final Map<List<String>, Value> values;
    private volatile CommentedFileConfig config;

    private ForgeConfigSpec(Map<List<String>, Value> values) { this.values = values; }

    private record Value(Object def, Predicate<Object> valid, String comment) {}

    /** Takes the loaded file: missing or bad values get their defaults, comments are set, and the file is saved (plain name: ModConfig calls it). */
    public void accept(CommentedFileConfig file) {
        for (Map.Entry<List<String>, Value> e : values.entrySet()) {
            Object v = file.get(e.getKey());
            if (!e.getValue().valid().test(v)) file.set(e.getKey(), e.getValue().def());
            if (e.getValue().comment() != null) file.setComment(e.getKey(), e.getValue().comment());
        }
        // This stub saves on every accept; Forge writes the file back only when some value needed
        // correcting.
        file.save();
        config = file;
    }

    private CommentedFileConfig loaded() {
        CommentedFileConfig c = config;
        if (c == null) throw new IllegalStateException("config not loaded yet");
        return c;
    }

    /** One entry of the config. */
    public static class ConfigValue<T> {
        private final ForgeConfigSpec[] spec;
        private final List<String> path;

        private ConfigValue(ForgeConfigSpec[] spec, List<String> path) {
            this.spec = spec;
            this.path = path;
        }

        /** The value in the loaded file. */
        public T get() { return spec[0].loaded().get(path); }

        /** Sets the value in memory. */
        public void set(T value) { spec[0].loaded().set(path, value); }

        /** Writes the file. */
        public void save() { spec[0].loaded().save(); }
    }

    /** Lays out the entries, in sections. */
    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final Map<List<String>, Value> values = new LinkedHashMap<>();
        /** Filled by build(), so the values made before it can reach the spec. */
        private final ForgeConfigSpec[] spec = new ForgeConfigSpec[1];
        private String comment;

        public Builder() {}

        /** Opens a section. */
        public Builder push(String name) { section.add(name); return this; }

        /** Closes the last section. */
        public Builder pop() {
            if (section.isEmpty()) throw new IllegalStateException("no section to pop");
            section.remove(section.size() - 1);
            return this;
        }

        /** The comment of the next entry. */
        public Builder comment(String text) { comment = text; return this; }

        private <T> ConfigValue<T> add(String name, Object def, Predicate<Object> valid) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            if (values.containsKey(path)) throw new IllegalArgumentException("config entry defined twice: " + path);
            values.put(List.copyOf(path), new Value(def, valid, comment));
            comment = null;
            return new ConfigValue<>(spec, List.copyOf(path));
        }

        /** An entry of the default's type. */
        public <T> ConfigValue<T> define(String name, T def) { return add(name, def, o -> o != null && def.getClass().isInstance(o)); }

        /** An entry the check accepts. */
        public <T> ConfigValue<T> define(String name, T def, Predicate<Object> valid) { return add(name, def, valid); }

        /** A number of the class, from min to max. */
        public <V extends Comparable<? super V>> ConfigValue<V> defineInRange(String name, V def, V min, V max, Class<V> type) {
            return add(name, def, o -> type.isInstance(o) && type.cast(o).compareTo(min) >= 0 && type.cast(o).compareTo(max) <= 0);
        }

        /** A list whose every element the check accepts. */
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> def, Predicate<Object> element) {
            return add(name, def, o -> o instanceof List<?> l && l.stream().allMatch(element));
        }

        public ForgeConfigSpec build() {
            if (spec[0] != null) throw new IllegalStateException("spec built twice");
            spec[0] = new ForgeConfigSpec(new LinkedHashMap<>(values));
            return spec[0];
        }
    }
}
