/*
 * Lets the player move and resize the overlay on a full-screen editor. On first open, the editing
 * box is built from the saved anchor, offsets and scale. Mouse drags and keys then replace it with
 * new boxes, and saving turns it back into an anchor, offsets and a scale rounded to two decimals.
 * Each accepted box passes through clamp so it stays on screen. A resize is dropped if the result
 * is wider than the screen or taller than the screen height minus 32. The grab kind set on a left
 * press decides what drags do until release resets it.
 */
package net.pelsator.anrro.client;

import java.io.IOException;

import net.pelsator.anrro.AnrConfig;
import net.pelsator.anrro.ConfigSync;
import net.pelsator.anrro.drill.Placement;
import net.pelsator.anrro.drill.Settings;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import org.lwjgl.input.Keyboard;

/**
 * Drag-to-place editor for the overlay. Drag the overlay to move it and
 * any edge or corner to resize it, or use the arrow keys to nudge and +/- to
 * scale. Escape cancels, Enter saves and stores the chosen scale.
 */
public class PlaceOverlayScreen extends GuiScreen {
    /**
     * Unscaled size used when the overlay panel has no recorded last size.
     */
    private static final int DEFAULT_W = 140;
    private static final int DEFAULT_H = 70;
    /**
     * Hit margin passed to grabAt when deciding which edge, corner or body the pointer is on.
     */
    private static final int MARGIN = 4;
    /**
     * Half the side of each corner square, so a handle is 6 by 6 pixels centred on its corner.
     */
    private static final int HANDLE = 3;
    /**
     * Scale bounds and the +/- step; from 1.0, '-' gives 0.95, and '+' at 3.0 stays at 3.0.
     */
    private static final double MIN = 0.25;
    private static final double MAX = 3.0;
    private static final double STEP = 0.05;
    private static final int ID_DONE = 0;

    private static final int ID_CANCEL = 1;

    private final GuiScreen parent;
    // Base size before scaling: the overlay panel's last drawn size, or the
    // default size when it has not been drawn yet.
    private double baseW, baseH;
    /**
     * Current box in screen pixels; null until the first init, and its size is always the base
     * size times its scale, rounded.
     */
    private Placement.Box box;
    private Placement.Grab grab = Placement.Grab.NONE;
    /**
     * Pointer offset from the box's top-left at the last left press, so a move keeps the grabbed
     * point under the pointer.
     */
    private int grabX, grabY;

    public PlaceOverlayScreen(GuiScreen parent) {
        this.parent = parent;
    }

    @Override
    public void func_73866_w_() {
        // Only the first init reads settings; later inits, such as after a window resize, keep the
        // edited box and only re-clamp it.
        if (box == null) {
            int[] last = OverlayPanel.lastPanel();
            double lastScale = OverlayPanel.lastScale();
            // Dividing the last drawn size by the last scale recovers the unscaled size, e.g. 210
            // by 105 at 1.5 gives 140 by 70.
            baseW = last != null ? last[0] / lastScale : DEFAULT_W;
            baseH = last != null ? last[1] / lastScale : DEFAULT_H;
            // Built at the origin only so toScreen gets the scaled width and height.
            box = sized(0, 0, Settings.scale);
            // Splits the anchor into a horizontal and a vertical side; BOTTOM_RIGHT gives left
            // false and top false.
            boolean left = Settings.anchor == Settings.Anchor.TOP_LEFT
                    || Settings.anchor == Settings.Anchor.BOTTOM_LEFT;
            boolean top = Settings.anchor == Settings.Anchor.TOP_LEFT
                    || Settings.anchor == Settings.Anchor.TOP_RIGHT;
            int[] p = Placement.toScreen(new Placement.Spot(left, top, Settings.offsetX, Settings.offsetY),
                    box.w, box.h, field_146294_l, field_146295_m, box.scale);
            box = sized(p[0], p[1], box.scale);
        }
        box = clamp(box);
        // Cleared first so repeated inits do not stack duplicate buttons.
        field_146292_n.clear();
        field_146292_n.add(new GuiButton(ID_DONE, field_146294_l / 2 - 102, field_146295_m - 28, 100, 20, "Done"));
        field_146292_n.add(new GuiButton(ID_CANCEL, field_146294_l / 2 + 2, field_146295_m - 28, 100, 20, "Cancel"));
    }

    private Placement.Box sized(int x, int y, double scale) {
        // E.g. base 140 by 70 at 0.95 gives 133 by 67, since 66.5 rounds up.
        return new Placement.Box(x, y, (int) Math.round(baseW * scale), (int) Math.round(baseH * scale), scale);
    }

    private Placement.Box clamp(Placement.Box b) {
        // Keeps x in 0..width-w, e.g. width 320, w 140, x 250 gives 180; a box wider than the
        // screen ends at x 0.
        int x = Math.max(0, Math.min(b.x, field_146294_l - b.w));
        int y = Math.max(0, Math.min(b.y, field_146295_m - b.h));
        return new Placement.Box(x, y, b.w, b.h, b.scale);
    }

    private void save() {
        Placement.Spot s = Placement.fromScreen(box.x, box.y, box.w, box.h,
                field_146294_l, field_146295_m, box.scale);
        AnrConfig.setPlacement(s.left, s.top, s.offX, s.offY);
        // Stored rounded to two decimals, so drift from repeated steps like 0.9500000001 saves as
        // 0.95.
        AnrConfig.property("scale").set(Math.round(box.scale * 100.0) / 100.0);
        ConfigSync.apply();
        field_146297_k.func_147108_a(parent);
    }

    @Override
    protected void func_146284_a(GuiButton b) {
        if (b.field_146127_k == ID_DONE) {
            save();
        } else {
            field_146297_k.func_147108_a(parent);
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int button) throws IOException {
        super.func_73864_a(mouseX, mouseY, button);
        // Other buttons leave the current grab unchanged.
        if (button != 0) {
            return;
        }
        grab = Placement.grabAt(mouseX, mouseY, box, MARGIN);
        grabX = mouseX - box.x;
        grabY = mouseY - box.y;
    }

    @Override
    protected void func_146273_a(int mouseX, int mouseY, int button, long sinceClick) {
        if (grab == Placement.Grab.MOVE) {
            // E.g. pressed at 110,60 with the box at 100,50, dragging to 200,150 moves the box to
            // 190,140 before clamping.
            box = clamp(new Placement.Box(mouseX - grabX, mouseY - grabY, box.w, box.h, box.scale));
        } else if (grab.resizes()) {
            Placement.Box r = Placement.resize(box, grab, mouseX, mouseY, baseW, baseH, MIN, MAX);
            // An oversized result is discarded, so the box keeps its last fitting size.
            if (r.w <= field_146294_l && r.h <= field_146295_m - 32) {
                box = clamp(r);
            }
        }
    }

    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
        super.func_146286_b(mouseX, mouseY, state);
        grab = Placement.Grab.NONE;
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Shift makes each arrow nudge 10 pixels instead of 1.
        int step = GuiScreen.func_146272_n() ? 10 : 1;
        int x = box.x, y = box.y;
        switch (keyCode) {
            case Keyboard.KEY_ESCAPE:
                field_146297_k.func_147108_a(parent);
                return;
            case Keyboard.KEY_RETURN:
            case Keyboard.KEY_NUMPADENTER:
                save();
                return;
            case Keyboard.KEY_LEFT:
                x -= step;
                break;
            case Keyboard.KEY_RIGHT:
                x += step;
                break;
            case Keyboard.KEY_UP:
                y -= step;
                break;
            case Keyboard.KEY_DOWN:
                y += step;
                break;
            default:
                // '=' grows like '+'; every other unhandled key is ignored.
                if (typedChar == '+' || typedChar == '=' || typedChar == '-') {
                    double s = Math.max(MIN, Math.min(MAX, box.scale + (typedChar == '-' ? -STEP : STEP)));
                    // Keeps the top-left corner; the same size check as a drag resize applies.
                    Placement.Box r = sized(box.x, box.y, s);
                    if (r.w <= field_146294_l && r.h <= field_146295_m - 32) {
                        box = clamp(r);
                    }
                }
                return;
        }
        // Only the arrow keys reach this point.
        box = clamp(new Placement.Box(x, y, box.w, box.h, box.scale));
    }

    private static final int BORDER = 0xFFFFFFFF;
    private static final int HOT = 0xFFFFD700;

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        Gui.func_73734_a(0, 0, field_146294_l, field_146295_m, 0x50000000);
        func_73732_a(field_146289_q, "Drag to move, drag an edge to resize", field_146294_l / 2, 8, 0xFFFFFF);
        func_73732_a(field_146289_q, "Arrows nudge (Shift: 10 px), +/- resize, Enter saves, Esc cancels",
                field_146294_l / 2, 20, 0xAAAAAA);

        // While dragging, the grabbed part stays highlighted; otherwise whatever the pointer is
        // over is highlighted.
        Placement.Grab hot = grab != Placement.Grab.NONE ? grab
                : Placement.grabAt(mouseX, mouseY, box, MARGIN);
        int x = box.x, y = box.y, w = box.w, h = box.h;
        Gui.func_73734_a(x, y, x + w, y + h, 0x90000000);
        // Edges are 1-pixel lines just inside the box.
        edge(x, y, x + w, y + 1, hot, Placement.Grab.TOP);
        edge(x, y + h - 1, x + w, y + h, hot, Placement.Grab.BOTTOM);
        edge(x, y, x + 1, y + h, hot, Placement.Grab.LEFT);
        edge(x + w - 1, y, x + w, y + h, hot, Placement.Grab.RIGHT);
        handle(x, y, hot == Placement.Grab.TOP_LEFT);
        handle(x + w, y, hot == Placement.Grab.TOP_RIGHT);
        handle(x, y + h, hot == Placement.Grab.BOTTOM_LEFT);
        handle(x + w, y + h, hot == Placement.Grab.BOTTOM_RIGHT);
        int color = hot == Placement.Grab.MOVE ? HOT : BORDER;
        func_73732_a(field_146289_q, "Overlay", x + w / 2, y + h / 2 - 9, color);
        func_73732_a(field_146289_q, Math.round(box.scale * 100.0) + "%", x + w / 2, y + h / 2 + 2, 0xAAAAAA);
        // Buttons are drawn last so they sit above the overlay box.
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    private static void edge(int x1, int y1, int x2, int y2, Placement.Grab hot, Placement.Grab side) {
        Gui.func_73734_a(x1, y1, x2, y2, hot == side ? HOT : BORDER);
    }

    private static void handle(int cx, int cy, boolean hot) {
        Gui.func_73734_a(cx - HANDLE, cy - HANDLE, cx + HANDLE, cy + HANDLE, hot ? HOT : BORDER);
    }
}
