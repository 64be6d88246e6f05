/*
 * Drawing surface the drill code renders through: textures, filled and gradient rectangles, item
 * stacks, text, tooltips and a push/pop transform stack. clip, unclip, depth and rotate have empty
 * defaults, so a backend may ignore them; every other method must be implemented.
 */
package net.pelsator.anrro.drill;

import java.util.List;

public interface Gfx {

    Object texture(String namespace, String filename);

    int[] imageSize(Object texture);

    long millis();

    void rect(int left, int top, int right, int bottom, int argb);

    void rects(int[] box, int color);

    void item(Object stack, int x, int y, String label);

    void bind(Object texture);

    void color(float red, float green, float blue, float alpha);

    void enableBlend();

    void enableAlpha();

    void blit(int x, int y, float u, float v, int w, int h, int tileW, int tileH, float texW, float texH);

    int textWidth(String text);

    int lineHeight();

    void gradientRect(int z, int left, int top, int right, int bottom, int topColor, int bottomColor);

    void text(String text, float x, float y, int argb, boolean shadow);

    void tooltip(List<String> lines, int mouseX, int mouseY);

    /**
     * The default does nothing, so callers can clip, set depth or rotate without checking whether
     * the backend supports it.
     */
    default void clip(float x, float y, float w, float h) {
    }

    default void unclip() {
    }

    default void depth(boolean on) {
    }

    void push();

    void pop();

    void translate(float x, float y, float z);

    void scale(float x, float y, float z);

    default void rotate(float degrees) {
    }
}
