// Stand-in for mezz.jei.common.util.ImmutableRect2i: a rectangle.
package mezz.jei.common.util;

public record ImmutableRect2i(int x, int y, int width, int height) {
    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
