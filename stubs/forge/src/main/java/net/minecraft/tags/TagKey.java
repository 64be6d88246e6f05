// Stand-in for Minecraft 1.20.1's net.minecraft.tags.TagKey: a named tag of registry entries.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

/** f_203868_ is the tag's id. */
public record TagKey<T>(ResourceLocation f_203868_) {}
