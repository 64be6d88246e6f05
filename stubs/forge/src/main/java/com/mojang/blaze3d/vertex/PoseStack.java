// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.PoseStack: a stack of transforms.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Keeps only a position matrix per entry, whereas the game's entries also carry a normal matrix
 * that scale and rotate update.
 */
public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Matrix4f()); }

    /** Pushes a copy of the current transform. */
    public void m_85836_() { stack.push(new Matrix4f(stack.peek())); }

    /** Pops back to the transform pushed before. */
    public void m_85849_() {
        if (stack.size() == 1) throw new IllegalStateException("pose stack underflow");
        stack.pop();
    }

    public void m_252880_(float x, float y, float z) { stack.peek().translate(x, y, z); }

    public void m_85841_(float x, float y, float z) { stack.peek().scale(x, y, z); }

    public void m_252781_(Quaternionf q) { stack.peek().rotate(q); }

    /** Resets the current transform. */
    public void m_166856_() { stack.peek().identity(); }

    /** The current transform (plain name). */
    public Matrix4f pose() { return stack.peek(); }
}
