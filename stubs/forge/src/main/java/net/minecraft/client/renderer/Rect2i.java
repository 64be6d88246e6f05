// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.Rect2i: a rectangle.
package net.minecraft.client.renderer;

public class Rect2i {
    /**
     * Final here; the game's Rect2i has setters.
     */
    private final int x, y, width, height;

    public Rect2i(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int m_110085_() { return x; }
    public int m_110086_() { return y; }
    public int m_110090_() { return width; }
    public int m_110091_() { return height; }
}
