// Stand-in for net.minecraft.resources.ResourceKey: an id within a named registry.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    @Override public String toString() { return "ResourceKey[" + registry + " / " + identifier + "]"; }
}
