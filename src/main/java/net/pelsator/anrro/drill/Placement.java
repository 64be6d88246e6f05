/*
 * Geometry for moving and resizing a box with the mouse, and for saving a position as offsets from
 * the nearest screen corner. grabAt finds which part of the box the pointer is over. resize scales
 * the box from the dragged side, keeping the opposite side fixed. toScreen and fromScreen convert
 * between screen coordinates and a corner-anchored Spot.
 */
package net.pelsator.anrro.drill;

public final class Placement {
    private Placement() {
    }

    public static Grab grabAt(int mx, int my, Box b, int margin) {
        // The hit area grows by margin on every side, with right and bottom ends exclusive.
        if (mx >= b.x - margin && mx < b.x + b.w + margin && my >= b.y - margin && my < b.y + b.h + margin) {
            // The edge bands are margin wide on each side of every edge, and corners are tested
            // first. With box 0..100 and margin 4, the point 2,2 is TOP_LEFT, 50,2 is TOP and
            // 50,50 is MOVE.
            boolean left = mx < b.x + margin;
            boolean right = mx >= b.x + b.w - margin;
            boolean top = my < b.y + margin;
            boolean bottom = my >= b.y + b.h - margin;
            if (top && left) {
                return Placement.Grab.TOP_LEFT;
            } else if (top && right) {
                return Placement.Grab.TOP_RIGHT;
            } else if (bottom && left) {
                return Placement.Grab.BOTTOM_LEFT;
            } else if (bottom && right) {
                return Placement.Grab.BOTTOM_RIGHT;
            } else if (left) {
                return Placement.Grab.LEFT;
            } else if (right) {
                return Placement.Grab.RIGHT;
            } else if (top) {
                return Placement.Grab.TOP;
            } else {
                return bottom ? Placement.Grab.BOTTOM : Placement.Grab.MOVE;
            }
        } else {
            return Placement.Grab.NONE;
        }
    }

    /**
     * One scale comes from the pointer's distance to the fixed side over the base size, so the
     * aspect ratio is kept. For an edge grab, the other axis gives 0 and loses in the max.
     * Example: x 10, w 100, baseW 100 and a RIGHT grab at mx 160 give 1.5, then width 150. For
     * MOVE or NONE the scale is 0, clamped to min.
     */
    public static Box resize(Box b, Grab g, int mx, int my, double baseW, double baseH, double min, double max) {
        double sw = g.left() ? (double)(b.x + b.w - mx) / baseW : (g.right() ? (double)(mx - b.x) / baseW : 0.0);
        double sh = g.top() ? (double)(b.y + b.h - my) / baseH : (g.bottom() ? (double)(my - b.y) / baseH : 0.0);
        double s = Math.max(min, Math.min(max, Math.max(sw, sh)));
        int w = (int)Math.round(baseW * s);
        int h = (int)Math.round(baseH * s);
        // Left and top grabs keep the right and bottom edges where they were.
        int x = g.left() ? b.x + b.w - w : b.x;
        int y = g.top() ? b.y + b.h - h : b.y;
        return new Box(x, y, w, h, s);
    }

    /**
     * The offsets are unscaled, so they are multiplied by scale. Right and bottom anchors count
     * from the far edge: screenW 800, w 100, offX 10 and scale 2 give 680.
     */
    public static int[] toScreen(Spot spot, int w, int h, int screenW, int screenH, double scale) {
        int dx = (int)Math.round((double)spot.offX * scale);
        int dy = (int)Math.round((double)spot.offY * scale);
        return new int[]{spot.left ? dx : screenW - w - dx, spot.top ? dy : screenH - h - dy};
    }

    public static Spot fromScreen(int x, int y, int w, int h, int screenW, int screenH, double scale) {
        // The box's centre picks the corner it is stored against.
        boolean left = (double)x + (double)w / 2.0 < (double)screenW / 2.0;
        boolean top = (double)y + (double)h / 2.0 < (double)screenH / 2.0;
        int dx = left ? x : screenW - w - x;
        int dy = top ? y : screenH - h - y;
        // Offsets are stored unscaled and clamped at 0 when the box hangs past the screen edge.
        // toScreen undoes this up to rounding.
        return new Spot(left, top, Math.max(0, (int)Math.round((double)dx / scale)), Math.max(0, (int)Math.round((double)dy / scale)));
    }

    public static enum Grab {
        NONE,
        MOVE,
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT;

        Grab() {
        }

        boolean left() {
            return this == LEFT || this == TOP_LEFT || this == BOTTOM_LEFT;
        }

        boolean right() {
            return this == RIGHT || this == TOP_RIGHT || this == BOTTOM_RIGHT;
        }

        boolean top() {
            return this == TOP || this == TOP_LEFT || this == TOP_RIGHT;
        }

        boolean bottom() {
            return this == BOTTOM || this == BOTTOM_LEFT || this == BOTTOM_RIGHT;
        }

        /**
         * True for every edge and corner grab.
         */
        public boolean resizes() {
            return this != NONE && this != MOVE;
        }
    }

    public static final class Box {
        public final int x;
        public final int y;
        public final int w;
        public final int h;
        public final double scale;

        public Box(int x, int y, int w, int h, double scale) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.scale = scale;
        }
    }

    public static final class Spot {
        public final boolean left;
        public final boolean top;
        public final int offX;
        public final int offY;

        public Spot(boolean left, boolean top, int offX, int offY) {
            this.left = left;
            this.top = top;
            this.offX = offX;
            this.offY = offY;
        }
    }
}
