// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource: where a frame's drawing goes, kept as a list of drawn shapes.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public interface MultiBufferSource {

    /** The frame's drawing, in the order it was drawn. */
    final class BufferSource implements MultiBufferSource {
        /** What was drawn since the list was last cleared (plain field: the game's painter reads and clears it). */
        public final List<Drawn> drawn = new ArrayList<>();
        /** Bumped by every depth clear: a later layer lies over all earlier ones, whatever their z. */
        private int layer;

        /**
         * Takes no buffers; the game's constructor takes a builder and fixed builders by render
         * type.
         */
        BufferSource() {}

        /** Adds a shape to the frame (plain name: GuiGraphics calls it). */
        public synchronized void add(Drawn d) { drawn.add(d); }

        /** Starts a new layer (plain name: RenderSystem.clear of the depth buffer calls it). */
        public synchronized void clearDepth() { layer++; }

        /** The current layer (plain name). */
        public synchronized int layer() { return layer; }
    }

    /**
     * One drawn shape, in screen GUI units after the pose: kind is fill, gradient, text, item or blit; argb the
     * colour (gradient: top, argb2 the bottom; text: argb2 1 with a shadow); what the text, ItemStack or texture;
     * uv the blit's u, v, region width and height and texture width and height; clip the scissor or null.
     */
    record Drawn(String kind, float x0, float y0, float x1, float y1, int layer, float z, float scale,
                 int argb, int argb2, Object what, float[] uv, int[] clip) {}
}
