// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.VertexSorting: how a projection orders its quads.
package com.mojang.blaze3d.vertex;

/**
 * Only a marker here; the game's VertexSorting actually orders vertices.
 */
public final class VertexSorting {
    /** Sorted by z, as an orthographic projection wants. */
    public static final VertexSorting f_276633_ = new VertexSorting();

    private VertexSorting() {}
}
