// Stand-in for net.minecraft.core.HolderLookup: access to the registries a codec needs.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;

public interface HolderLookup {
    interface Provider {
        /** The format, able to look values up in the registries; the built-in registries are global here. */
        default <T> DynamicOps<T> createSerializationContext(DynamicOps<T> ops) {
            // Gives back the ops as they are, where the game wraps them in RegistryOps.
            return ops;
        }
    }
}
