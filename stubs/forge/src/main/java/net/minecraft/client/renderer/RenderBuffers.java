// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.RenderBuffers: the buffers a frame is drawn into.
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource buffer = new MultiBufferSource.BufferSource();

    public RenderBuffers() {}

    /** The frame's buffer. */
    public MultiBufferSource.BufferSource m_110104_() { return buffer; }
}
