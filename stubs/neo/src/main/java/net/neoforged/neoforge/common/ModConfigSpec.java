// Stand-in for net.neoforged.neoforge.common.ModConfigSpec: a config's entries, defaults, ranges and comments, over night-config.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.ConfigSpec;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ModConfigSpec {
    private final ConfigSpec rules;
    private final Map<List<String>, String> comments;
    private CommentedFileConfig config;

    private ModConfigSpec(ConfigSpec rules, Map<List<String>, String> comments) {
        this.rules = rules;
        this.comments = comments;
    }

    /** Takes the file read: entries missing or out of bounds get their defaults, the comments go on, and it is saved. */
    public void acceptConfig(CommentedFileConfig file) {
        rules.correct(file);
        for (Map.Entry<List<String>, String> c : comments.entrySet()) file.setComment(c.getKey(), c.getValue());
        file.save();
        this.config = file;
    }

    private CommentedConfig loaded(List<String> path) {
        if (config == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
        return config;
    }

    public static class Builder {
        private final ConfigSpec rules = new ConfigSpec();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String section) {
            // A comment set before push stays pending in this stub and goes on the next entry
            // defined, while NeoForge's builder makes it the comment of the section being pushed.
            path.add(section);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        /** The comment of the next entry. */
        public Builder comment(String text) {
            comment = text;
            return this;
        }

        private <T> ConfigValue<T> value(String name, T def) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            if (comment != null && !comment.isEmpty()) comments.put(p, comment);
            comment = null;
            ConfigValue<T> v = new ConfigValue<>(p, def);
            values.add(v);
            return v;
        }

        public <T> ConfigValue<T> define(String name, T def) {
            ConfigValue<T> v = value(name, def);
            rules.define(v.path, def, o -> def.getClass().isInstance(o));
            return v;
        }

        public <T> ConfigValue<T> define(String name, T def, Predicate<Object> validator) {
            ConfigValue<T> v = value(name, def);
            rules.define(v.path, def, validator);
            return v;
        }

        public <V extends Comparable<? super V>> ConfigValue<V> defineInRange(String name, V def, V min, V max,
                Class<V> type) {
            ConfigValue<V> v = value(name, def);
            rules.define(v.path, def, o -> type.isInstance(o) && type.cast(o).compareTo(min) >= 0
                    && type.cast(o).compareTo(max) <= 0);
            return v;
        }

        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> def, Supplier<T> newElement,
                Predicate<Object> elementValidator) {
            // The newElement argument is ignored in this stub; NeoForge uses it to make the
            // starting value of an entry added to the list, as in its config screen.
            ConfigValue<List<? extends T>> v = value(name, def);
            rules.defineList(v.path, def, elementValidator);
            return v;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(rules, comments);
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }
    }

    /** One entry; reads and writes the loaded file. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T def;
        private ModConfigSpec spec;

        ConfigValue(List<String> path, T def) {
            this.path = List.copyOf(path);
            this.def = def;
        }

        @Override public T get() {
            T v = spec.loaded(path).get(path);
            return v != null ? v : def;
        }

        public void set(T value) { spec.loaded(path).set(path, value); }

        /** Writes the whole file. */
        public void save() {
            spec.loaded(path);
            spec.config.save();
        }
    }
}
