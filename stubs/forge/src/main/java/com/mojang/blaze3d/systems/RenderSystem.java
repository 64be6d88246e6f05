// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.systems.RenderSystem: the render state the port sets.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.Minecraft;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class RenderSystem {
    private RenderSystem() {}

    private static Matrix4f projection = new Matrix4f();
    private static final Deque<Matrix4f> SAVED = new ArrayDeque<>();
    private static final PoseStack MODEL_VIEW = new PoseStack();
    private static boolean blend, depthTest;

    public static void backupProjectionMatrix() { SAVED.push(new Matrix4f(projection)); }

    public static void restoreProjectionMatrix() {
        if (SAVED.isEmpty()) throw new IllegalStateException("no projection saved");
        projection = SAVED.pop();
    }

    /**
     * The sorting argument is ignored; only a copy of the matrix is kept.
     */
    public static void setProjectionMatrix(Matrix4f m, VertexSorting sorting) { projection = new Matrix4f(m); }

    public static PoseStack getModelViewStack() { return MODEL_VIEW; }

    /**
     * Empty here, whereas the game uploads the model-view matrix to its shaders.
     */
    public static void applyModelViewMatrix() {}

    /** Clearing depth puts everything drawn after it above what was drawn before. */
    public static void clear(int mask, boolean checkError) {
        Minecraft mc = Minecraft.m_91087_();
        // Only the depth bit has an effect, passed to the game's buffers; the flags set below
        // reach no GL state, unlike the game's calls.
        if ((mask & GL11.GL_DEPTH_BUFFER_BIT) != 0 && mc != null) mc.m_91269_().m_110104_().clearDepth();
    }

    public static void enableBlend() { blend = true; }

    public static void enableDepthTest() { depthTest = true; }

    public static void disableDepthTest() { depthTest = false; }
}
