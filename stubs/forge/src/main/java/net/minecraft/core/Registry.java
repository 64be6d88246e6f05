// Stand-in for Minecraft 1.20.1's net.minecraft.core.Registry: entries by id, both ways.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public Registry() {}

    /** Adds an entry under its id (plain name: the game calls it while loading). */
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        // New ids are taken at any time here; Minecraft's built-in registries freeze after startup
        // and then refuse new entries.
        if (byId.containsKey(id)) throw new IllegalStateException("duplicate registry id " + id);
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    /** The entry's id, or null when it is not registered. */
    public synchronized ResourceLocation m_7981_(T value) { return ids.get(value); }

    /** The entry under the id. */
    public synchronized Optional<T> m_6612_(ResourceLocation id) { return Optional.ofNullable(id == null ? null : byId.get(id)); }
}
