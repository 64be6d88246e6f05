// Stand-in for net.minecraft.core.Holder: a registered value with its tags.
package net.minecraft.core;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    Stream<TagKey<T>> tags();

    /** The holder a registry keeps for each value; the data packs bind its tags. */
    final class Reference<T> implements Holder<T> {
        private final T value;
        private final Set<TagKey<T>> tags = new LinkedHashSet<>();

        public Reference(T value) {
            this.value = value;
        }

        @Override public T value() { return value; }

        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }

        public void bindTags(Set<TagKey<T>> bound) {
            tags.clear();
            tags.addAll(bound);
        }
    }
}
