// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLEnvironment: the side the game runs as.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    /** The client: the stand-in game is a client. */
    public static Dist dist = Dist.CLIENT;
}
