// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics: 2D drawing, recorded into the frame's buffer with the pose applied.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private final Minecraft mc;
    private final MultiBufferSource.BufferSource buffer;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissor = new ArrayDeque<>();
    private float r = 1, g = 1, b = 1, a = 1;

    public GuiGraphics(Minecraft mc, MultiBufferSource.BufferSource buffer) {
        this.mc = mc;
        this.buffer = buffer;
    }

    /** The transform drawing goes through. */
    public PoseStack m_280168_() { return pose; }

    private void add(String kind, float x0, float y0, float x1, float y1, float z, int argb, int argb2, Object what, float[] uv) {
        Matrix4f m = pose.pose();
        Vector3f p = m.transformPosition(x0, y0, z, new Vector3f()), q = m.transformPosition(x1, y1, z, new Vector3f());
        buffer.add(new MultiBufferSource.Drawn(kind, Math.min(p.x, q.x), Math.min(p.y, q.y), Math.max(p.x, q.x), Math.max(p.y, q.y),
                buffer.layer(), p.z, m.m00(), argb, argb2, what, uv, scissor.isEmpty() ? null : scissor.peek().clone()));
    }

    /** Fills the rectangle. */
    public void m_280509_(int x0, int y0, int x1, int y1, int argb) { add("fill", x0, y0, x1, y1, 0, argb, 0, null, null); }

    /** Fills the rectangle with a colour running from top to bottom, at depth z. */
    public void m_280120_(int x0, int y0, int x1, int y1, int z, int top, int bottom) {
        add("gradient", x0, y0, x1, y1, z, top, bottom, null, null);
    }

    /** Draws the stack's item in 16 x 16. */
    public void m_280480_(ItemStack s, int x, int y) {
        if (!s.m_41619_()) add("item", x, y, x + 16, y + 16, 150, 0, 0, s, null);
    }

    /** Draws the count text over an item: the given text, or the stack's count when it isn't 1. */
    public void m_280302_(Font font, ItemStack s, int x, int y, String count) {
        // This stub draws only the count. The game's item decorations also draw the durability bar
        // and the cooldown overlay.
        if (s.m_41619_()) return;
        String t = count != null ? count : s.m_41613_() != 1 ? String.valueOf(s.m_41613_()) : null;
        if (t != null) add("text", x + 17 - font.m_92895_(t), y + 9, x + 17, y + 17, 200, 0xFFFFFFFF, 1, t, null);
    }

    /** Draws the stack's count text over an item. */
    public void m_280370_(Font font, ItemStack s, int x, int y) { m_280302_(font, s, x, y, null); }

    /** Sets the colour blits are tinted with. */
    public void m_280246_(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    /** Draws the texture region (u, v, uw x vh of a texW x texH texture) into w x h at x, y. */
    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        // In this stub only blits take the tint. The game sets the shader colour, which also tints
        // the drawing that follows.
        int tint = Math.round(a * 255) << 24 | Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
        add("blit", x, y, x + w, y + h, 0, tint, 0, tex, new float[] {u, v, uw, vh, texW, texH});
    }

    /** Ends the batch: every shape is already in the buffer in order, so there is nothing to hand on. */
    public void m_280262_() {}

    /** Draws text; returns the x where it ends. */
    public int drawString(Font font, String s, float x, float y, int argb, boolean shadow) {
        if (s == null) return (int) x;
        int w = font.m_92895_(s);
        add("text", x, y, x + w, y + font.f_92710_, 0, opaque(argb), shadow ? 1 : 0, s, null);
        return (int) x + w + (shadow ? 1 : 0);
    }

    public int m_280056_(Font font, String s, int x, int y, int argb, boolean shadow) { return drawString(font, s, x, y, argb, shadow); }

    /** Draws text centred on cx, with a shadow. */
    public void m_280137_(Font font, String s, int cx, int y, int argb) { drawString(font, s, cx - font.m_92895_(s) / 2, y, argb, true); }

    public void m_280653_(Font font, Component c, int cx, int y, int argb) { m_280137_(font, c.getString(), cx, y, argb); }

    /** A colour without alpha is drawn opaque. */
    private static int opaque(int argb) { return (argb & 0xFC000000) == 0 ? argb | 0xFF000000 : argb; }

    /** Draws a tooltip box with the lines beside the mouse, kept on screen. */
    public void m_280666_(Font font, List<Component> lines, int mx, int my) {
        if (lines.isEmpty()) return;
        int w = 0;
        for (Component c : lines) w = Math.max(w, font.m_92895_(c.getString()));
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mx + 12, y = my - 12;
        if (mc != null) {
            int sw = mc.m_91268_().m_85445_(), sh = mc.m_91268_().m_85446_();
            if (x + w + 4 > sw) x = Math.max(4, mx - 16 - w);
            if (y + h + 4 > sh) y = sh - h - 4;
            y = Math.max(4, y);
        }
        // This stub draws one plain fill behind the lines. The game draws a gradient box with a
        // coloured border.
        pose.m_85836_();
        pose.m_252880_(0, 0, 400);
        m_280509_(x - 3, y - 3, x + w + 3, y + h + 3, 0xF0100010);
        for (int i = 0; i < lines.size(); i++)
            drawString(font, lines.get(i).getString(), x, y + (i == 0 ? 0 : 2 + i * 10), 0xFFFFFFFF, true);
        pose.m_85849_();
    }

    /** Clips drawing to the rectangle, in screen GUI units, until m_280618_. */
    public void m_280588_(int x0, int y0, int x1, int y1) {
        int[] c = {x0, y0, x1, y1};
        int[] o = scissor.peek();
        if (o != null) c = new int[] {Math.max(c[0], o[0]), Math.max(c[1], o[1]), Math.min(c[2], o[2]), Math.min(c[3], o[3])};
        scissor.push(c);
    }

    /** Drops the last clip. */
    public void m_280618_() {
        if (scissor.isEmpty()) throw new IllegalStateException("scissor stack underflow");
        scissor.pop();
    }
}
