/*
 * Edits the overlay's placement as one on-screen Placement.Box in pixels. On first init the box is
 * built from Settings' anchor, offsets and scale through Placement.toScreen. After that, a mouse
 * press picks a Grab, drags move or resize the box, arrow keys nudge it and typed characters
 * rescale it. Each change goes through clamp so the box stays inside the window. save converts the
 * box back with Placement.fromScreen and writes anchor, offsets and scale to ForgeConfig. The box
 * survives later init calls, so edits persist through a window resize.
 */
package net.pelsator.anrro.forge;

import net.pelsator.anrro.drill.Placement;
import net.pelsator.anrro.drill.Settings;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Drag-to-place editor for the overlay.
 * <p>
 * Drag the body to move, drag an edge or corner to resize (the scale
 * rides along). Arrows nudge one pixel (10 with Shift), + and - nudge
 * the scale by 5%, Enter saves, Escape or Cancel leaves the config
 * untouched.
 */
final class ForgePlaceScreen extends Screen {

    /**
     * Box size at scale 1.0. sized multiplies and rounds, so scale 1.5 gives 210 by 105.
     */
    private static final int BASE_W = 140, BASE_H = 70;
    /**
     * MARGIN is the grab tolerance given to Placement.grabAt. HANDLE is the half-width of each
     * corner square, so each square is 6 px across.
     */
    private static final int MARGIN = 4, HANDLE = 3;
    private static final double MIN = 0.25, MAX = 3.0;
    private static final double STEP = 0.05;

    /**
     * HOT marks the part being dragged or hovered; BORDER colors the rest.
     */
    private static final int BORDER = 0xFFFFFFFF;
    private static final int HOT = 0xFFFFD700;

    private final Screen parent;
    /**
     * Null until the first init, then kept across re-inits.
     */
    private Placement.Box box;
    private Placement.Grab grab = Placement.Grab.NONE;
    /**
     * Pointer offset from the box's top-left at press time, so a MOVE drag keeps the same point
     * under the pointer.
     */
    private int grabX, grabY;

    ForgePlaceScreen(Screen parent) {
        super(Component.m_237113_("Overlay Position"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Runs only once. A later init (on window resize) keeps the edited box and just re-clamps
        // it.
        if (box == null) {
            // This first box is built at the origin only to get w and h for toScreen.
            box = sized(0, 0, Settings.scale);
            boolean left = Settings.anchor == Settings.Anchor.TOP_LEFT
                    || Settings.anchor == Settings.Anchor.BOTTOM_LEFT;
            boolean top = Settings.anchor == Settings.Anchor.TOP_LEFT
                    || Settings.anchor == Settings.Anchor.TOP_RIGHT;
            int[] p = Placement.toScreen(
                    new Placement.Spot(left, top,
                            Settings.offsetX, Settings.offsetY),
                    box.w, box.h, f_96543_, f_96544_, box.scale);
            box = sized(p[0], p[1], box.scale);
        }
        // Re-clamping on each init pulls the box back inside after the window shrinks.
        box = clamp(box);

        m_142416_(Button.m_253074_(Component.m_237113_("Done"),
                b -> save())
                .m_252987_(f_96543_ / 2 - 102, f_96544_ - 28, 100, 20)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"),
                b -> m_7379_())
                .m_252987_(f_96543_ / 2 + 2, f_96544_ - 28, 100, 20)
                .m_253136_());
    }

    private Placement.Box sized(int x, int y, double scale) {
        return new Placement.Box(x, y, (int) Math.round(BASE_W * scale),
                (int) Math.round(BASE_H * scale), scale);
    }

    /**
     * If the box were wider than the window, the outer max would win and pin x at 0. Example:
     * width 300, w 140, x 200 gives min(200, 160) = 160.
     */
    private Placement.Box clamp(Placement.Box b) {
        int x = Math.max(0, Math.min(b.x, f_96543_ - b.w));
        int y = Math.max(0, Math.min(b.y, f_96544_ - b.h));
        return new Placement.Box(x, y, b.w, b.h, b.scale);
    }

    /**
     * fromScreen picks the nearest sides, and the two booleans choose the anchor.
     */
    private void save() {
        Placement.Spot spot = Placement.fromScreen(
                box.x, box.y, box.w, box.h, f_96543_, f_96544_,
                box.scale);
        Settings.Anchor anchor = spot.top
                ? (spot.left ? Settings.Anchor.TOP_LEFT
                        : Settings.Anchor.TOP_RIGHT)
                : (spot.left ? Settings.Anchor.BOTTOM_LEFT
                        : Settings.Anchor.BOTTOM_RIGHT);
        ForgeConfig.set("anchor", anchor.name());
        ForgeConfig.set("offsetX", spot.offX);
        ForgeConfig.set("offsetY", spot.offY);
        // Scale is rounded to two decimals: 1.2345 becomes round(123.45) = 123, which gives 1.23.
        ForgeConfig.set("scale", Math.round(box.scale * 100) / 100.0);
        m_7379_();
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Buttons get the press first, so clicking Done or Cancel never starts a grab.
        if (super.m_6375_(mx, my, button)) return true;
        // Only the left button grabs.
        if (button != 0) return false;
        grab = Placement.grabAt((int) mx, (int) my, box, MARGIN);
        grabX = (int) mx - box.x;
        grabY = (int) my - box.y;
        return grab != Placement.Grab.NONE;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button,
            double dx, double dy) {
        if (grab == Placement.Grab.MOVE) {
            box = clamp(new Placement.Box((int) mx - grabX,
                    (int) my - grabY, box.w, box.h, box.scale));
            return true;
        }
        if (grab.resizes()) {
            Placement.Box r = Placement.resize(box, grab, (int) mx,
                    (int) my, BASE_W, BASE_H, MIN, MAX);
            // A resize is dropped unless the box fits the width and leaves 32 px at the bottom,
            // where the buttons sit at height - 28. When dropped, the previous box stays.
            if (r.w <= f_96543_ && r.h <= f_96544_ - 32) box = clamp(r);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Clearing grab on release lets render fall back to hover highlighting.
        grab = Placement.Grab.NONE;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // Step is 10 with Shift held, as the on-screen hint says, otherwise 1.
        int step = m_96638_() ? 10 : 1;
        int x = box.x, y = box.y;
        switch (key) {
            case org.lwjgl.glfw.GLFW.GLFW_KEY_LEFT: x -= step; break;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_RIGHT: x += step; break;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_UP: y -= step; break;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN: y += step; break;
            case org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER:
            case org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER:
                save();
                return true;
            default:
                // Unhandled keys, Escape included, go to the base screen.
                return super.m_7933_(key, scan, mods);
        }
        box = clamp(new Placement.Box(x, y, box.w, box.h, box.scale));
        return true;
    }

    @Override
    public boolean m_5534_(char c, int mods) {
        // '=' counts as '+', so the unshifted key also grows the overlay.
        if (c != '+' && c != '=' && c != '-') {
            return super.m_5534_(c, mods);
        }
        // Scale is clamped to MIN..MAX and the box is re-sized around its current top-left.
        double scale = Math.max(MIN,
                Math.min(MAX, box.scale + (c == '-' ? -STEP : STEP)));
        Placement.Box r = sized(box.x, box.y, scale);
        // Same fit rule as drag resizing; a scale that doesn't fit is ignored.
        if (r.w <= f_96543_ && r.h <= f_96544_ - 32) box = clamp(r);
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        super.m_88315_(g, mx, my, partial);
        g.m_280137_(f_96547_, "Drag to move, drag an edge to resize",
                f_96543_ / 2, 8, 0xFFFFFF);
        g.m_280137_(f_96547_,
                "Arrows nudge (Shift: 10 px), +/- resize, Enter saves,"
                + " Esc cancels", f_96543_ / 2, 20, 0xAAAAAA);

        // An active grab wins over hover, so the highlight holds while the pointer runs ahead of
        // the box.
        Placement.Grab hot = grab != Placement.Grab.NONE ? grab
                : Placement.grabAt(mx, my, box, MARGIN);
        int x = box.x, y = box.y, w = box.w, h = box.h;

        g.m_280509_(x, y, x + w, y + h, 0x90000000);
        // Each edge is a 1 px strip inside the box's bounds.
        edge(g, x, y, x + w, y + 1, hot, Placement.Grab.TOP);
        edge(g, x, y + h - 1, x + w, y + h, hot, Placement.Grab.BOTTOM);
        edge(g, x, y, x + 1, y + h, hot, Placement.Grab.LEFT);
        edge(g, x + w - 1, y, x + w, y + h, hot, Placement.Grab.RIGHT);

        // Handles are centered on the corners, so half of each square lies outside the box.
        handle(g, x, y, hot == Placement.Grab.TOP_LEFT);
        handle(g, x + w, y, hot == Placement.Grab.TOP_RIGHT);
        handle(g, x, y + h, hot == Placement.Grab.BOTTOM_LEFT);
        handle(g, x + w, y + h, hot == Placement.Grab.BOTTOM_RIGHT);

        g.m_280137_(f_96547_, "Overlay", x + w / 2, y + h / 2 - 9,
                hot == Placement.Grab.MOVE ? HOT : BORDER);
        g.m_280137_(f_96547_,
                Math.round(box.scale * 100) + "%", x + w / 2,
                y + h / 2 + 2, 0xAAAAAA);
    }

    private static void edge(GuiGraphics g, int x1, int y1, int x2, int y2,
            Placement.Grab hot, Placement.Grab side) {
        g.m_280509_(x1, y1, x2, y2, hot == side ? HOT : BORDER);
    }

    private static void handle(GuiGraphics g, int cx, int cy, boolean hot) {
        g.m_280509_(cx - HANDLE, cy - HANDLE, cx + HANDLE, cy + HANDLE,
                hot ? HOT : BORDER);
    }

    /**
     * Returns to the parent without writing anything. save writes first and then calls this.
     */
    @Override
    public void m_7379_() { f_96541_.m_91152_(parent); }
}
