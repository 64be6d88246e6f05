// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.HitResult: what the player's aim hits.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected HitResult() {}

    public abstract Type m_6662_();
}
