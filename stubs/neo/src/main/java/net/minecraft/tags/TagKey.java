// Stand-in for net.minecraft.tags.TagKey: a named tag of a registry.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier registry, Identifier location) {
    @Override public String toString() { return "TagKey[" + registry + " / " + location + "]"; }
}
