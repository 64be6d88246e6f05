/*
 * Converts between a recipe background and the box around it, with a BORDER of 4 on each side. A
 * background 100 wide gives an outer size of 108, and a box origin of 10 gives a content origin of
 * 14.
 */
package net.pelsator.anrro.drill;

public final class RecipeBox {
    public static final int BORDER = 4;

    private RecipeBox() {
    }

    public static int outer(int bg) {
        return bg + 2 * BORDER;
    }

    public static int origin(int boxOrigin) {
        return boxOrigin + BORDER;
    }
}
