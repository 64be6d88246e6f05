// Stand-in for net.minecraft.util.Util: the clock and the platform.
package net.minecraft.util;

import java.util.Locale;

public final class Util {
    private Util() {}

    /** Milliseconds from a monotonic clock. */
    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }

    public static OS getPlatform() {
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (os.contains("win")) return OS.WINDOWS;
        if (os.contains("mac")) return OS.OSX;
        // No Solaris case here; Minecraft also reports SOLARIS.
        if (os.contains("linux") || os.contains("unix")) return OS.LINUX;
        return OS.UNKNOWN;
    }

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN
    }
}
