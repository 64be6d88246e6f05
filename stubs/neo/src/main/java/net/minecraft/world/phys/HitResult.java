// Stand-in for net.minecraft.world.phys.HitResult: what the player's look ray hits.
package net.minecraft.world.phys;

public abstract class HitResult {
    public abstract Type getType();

    public enum Type {
        MISS, BLOCK, ENTITY
    }
}
