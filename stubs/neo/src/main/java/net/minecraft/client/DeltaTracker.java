// Stand-in for net.minecraft.client.DeltaTracker: the frame's time, handed to HUD layers.
package net.minecraft.client;

public interface DeltaTracker {
    /** How far the frame is between two ticks, 0 to 1. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
