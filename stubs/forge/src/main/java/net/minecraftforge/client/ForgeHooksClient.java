// Stand-in for Forge 47's net.minecraftforge.client.ForgeHooksClient: the GUI projection's far plane.
package net.minecraftforge.client;

public final class ForgeHooksClient {
    private ForgeHooksClient() {}

    /** Depth of the GUI projection: room for the layers the game stacks in z. */
    public static float getGuiFarPlane() { return 11000.0F; }
}
