// Stand-in for net.minecraft.client.Options: the player's options; here the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /** Every key mapping registered, the mods' ones included. */
    public KeyMapping[] keyMappings = new KeyMapping[0];
    /** The key mapping categories registered, in order. */
    public final List<KeyMapping.Category> keyCategories = new ArrayList<>();
}
