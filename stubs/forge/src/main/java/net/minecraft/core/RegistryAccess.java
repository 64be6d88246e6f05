// Stand-in for Minecraft 1.20.1's net.minecraft.core.RegistryAccess: what a recipe reads its result through.
package net.minecraft.core;

/**
 * No registry lookups here, unlike Minecraft's RegistryAccess.
 */
public class RegistryAccess {
    /** The access with no world behind it. */
    public static final RegistryAccess f_243945_ = new RegistryAccess();

    public RegistryAccess() {}
}
