// Stand-in for Minecraft 1.20.1's net.minecraft.Util: the game clock.
package net.minecraft;

public final class Util {
    private Util() {}

    /** The game's own clock once the launcher drives it, in milliseconds; -1 before that. */
    private static volatile long clock = -1;

    /** Milliseconds of a monotonic clock: the launcher's game clock when it runs one, else the system's. */
    public static long m_137550_() {
        long c = clock;
        // Minecraft's always reads the system clock; advance is this stub's own.
        return c >= 0 ? c : System.nanoTime() / 1_000_000L;
    }

    /** Moves the game clock on by ms, starting it at the system clock (plain name: the launcher's loop calls it). */
    public static synchronized void advance(long ms) {
        clock = (clock >= 0 ? clock : System.nanoTime() / 1_000_000L) + ms;
    }
}
