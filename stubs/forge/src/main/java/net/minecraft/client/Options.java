// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options: the options the port reads.
package net.minecraft.client;

/**
 * The key mappings start empty in this stub, unlike the game, whose options list every mapping.
 */
public class Options {
    /** Whether the HUD is hidden (F1). */
    public boolean f_92062_;
    /** Every key mapping. */
    public KeyMapping[] f_92059_ = new KeyMapping[0];

    public Options() {}
}
