// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.material.Fluid: a fluid and its bucket.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;

public class Fluid {
    private final Item bucket;

    public Fluid(Item bucket) { this.bucket = bucket; }

    /** The filled bucket's item. */
    public Item m_6859_() { return bucket; }
}
