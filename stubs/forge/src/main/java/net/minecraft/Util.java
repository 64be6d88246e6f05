// Stand-in for Minecraft 1.20.1's net.minecraft.Util: the game clock.
package net.minecraft;

public final class Util {
    private Util() {}

    /** Milliseconds of a monotonic clock. */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }
}
