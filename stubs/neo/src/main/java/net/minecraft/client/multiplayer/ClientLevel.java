// Stand-in for net.minecraft.client.multiplayer.ClientLevel: the world as the client holds it.
package net.minecraft.client.multiplayer;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {};

    @Override public boolean isClientSide() { return true; }

    /**
     * Holds no registries, unlike the game's, which gives the registries the world was joined
     * with.
     */
    public HolderLookup.Provider registryAccess() { return registries; }
}
