// Stand-in for net.minecraft.core.component.DataComponentPatch: how a stack's data differs from its item's defaults.
package net.minecraft.core.component;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    private final Map<DataComponentType<?>, Object> values;

    DataComponentPatch(Map<DataComponentType<?>, Object> values) {
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    /** A patch of the given values, in their order. */
    public static DataComponentPatch of(Map<DataComponentType<?>, Object> values) {
        return values.isEmpty() ? EMPTY : new DataComponentPatch(values);
    }

    public boolean isEmpty() { return values.isEmpty(); }

    public Set<DataComponentType<?>> keySet() { return values.keySet(); }

    /** The patched value of the type; null when the patch leaves the type alone. */
    @SuppressWarnings("unchecked")
    public <T> Optional<? extends T> getPatch(DataComponentType<? extends T> type) {
        // This stub holds only set values, never removals, so the result is null or a present
        // Optional; the game's patch can also mark a type removed and then gives an empty
        // Optional.
        return values.containsKey(type) ? Optional.of((T) values.get(type)) : null;
    }

    @Override public boolean equals(Object o) { return o instanceof DataComponentPatch p && p.values.equals(values); }

    @Override public int hashCode() { return values.hashCode(); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (var e : values.entrySet()) {
            if (b.length() > 1) b.append(", ");
            b.append(e.getKey()).append("=>").append(e.getValue());
        }
        return b.append('}').toString();
    }
}
