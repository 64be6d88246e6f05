// Stand-in for net.minecraft.core.Registry: values by id, in registration order.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final Identifier name;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();

    public Registry(Identifier name) {
        this.name = name;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        // Only duplicates are refused; this stub never freezes, while the game's registries refuse
        // any registration once frozen.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate " + registry.name + " " + id);
        registry.byId.put(id, value);
        registry.ids.put(value, id);
        return value;
    }

    /** The id of a value, or null when it is not registered. */
    public Identifier getKey(T value) { return ids.get(value); }

    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }

}
