// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.Window: the game window's size and GUI scale.
package com.mojang.blaze3d.platform;

import java.util.concurrent.atomic.AtomicLong;

public final class Window {
    private static final AtomicLong HANDLES = new AtomicLong();

    /**
     * Handles count up from 1 per window created instead of being GLFW window pointers, so each
     * stub window gets its own key table.
     */
    private final long handle = HANDLES.incrementAndGet();
    private final int width, height;
    private final double scale;

    /** A window of width x height pixels drawing the GUI at the given scale. */
    public Window(int width, int height, double scale) {
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    /** The window's handle, as key state is kept by. */
    public long m_85439_() { return handle; }

    /** Width in pixels. */
    public int m_85441_() { return width; }

    /** Height in pixels. */
    public int m_85442_() { return height; }

    /** The GUI scale. */
    public double m_85449_() { return scale; }

    /** Width in GUI units. */
    public int m_85445_() { return (int) Math.ceil(width / scale); }

    /** Height in GUI units. */
    public int m_85446_() { return (int) Math.ceil(height / scale); }
}
