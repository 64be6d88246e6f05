/*
 * Lets the player place and size the overlay by dragging a preview box, nudging it with the arrow
 * keys, or changing its scale with +/-. On first init, Placement.toScreen turns the saved anchor,
 * offsets and scale into a screen rectangle. The mouse and key handlers then replace box with a
 * new Placement.Box, passed through clamp so it stays on screen. save() converts the box back with
 * Placement.fromScreen and writes the anchor, offsets and scale to NeoConfig; leaving any other
 * way discards the change.
 */
package net.pelsator.anrro.neo;

import net.pelsator.anrro.drill.Placement;
import net.pelsator.anrro.drill.Settings;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Screen to drag and resize the overlay's placement box, saved as anchor, offsets and scale. */
final class NeoPlaceScreen extends Screen {

    /**
     * Preview size at scale 1; sized() multiplies both by the scale, so 1.5 gives 210 by 105.
     */
    private static final int BASE_W = 140;
    private static final int BASE_H = 70;
    private static final int MARGIN = 4; // edge grab zone
    /**
     * Half the side of a corner square, so each handle is 6 px wide and centred on its corner.
     */
    private static final int HANDLE = 3;
    /**
     * Scale bounds used by both resize paths; STEP is the change for one +/- press.
     */
    private static final double MIN = 0.25;
    private static final double MAX = 3.0;
    private static final double STEP = 0.05;
    private static final int BORDER = 0xFFFFFFFF;
    private static final int HOT = 0xFFFFD700;

    private final Screen parent;
    /**
     * The rectangle being edited, in screen pixels. It is null until the first init and is kept
     * across later inits, such as after a window resize.
     */
    private Placement.Box box;
    private Placement.Grab grab = Placement.Grab.NONE;
    /**
     * Pointer offset from the box's top-left at press time, so a move keeps the grabbed point
     * under the pointer.
     */
    private int grabX;
    private int grabY;

    NeoPlaceScreen(Screen parent) {
        super(Component.literal("Overlay Position"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Runs only on the first init. BOTTOM_RIGHT leaves both flags false, and toScreen turns
        // the anchor plus offsets into a top-left corner for a box of the saved size.
        if (box == null) {
            Placement.Box start = sized(0, 0, Settings.scale);
            boolean left = Settings.anchor == Settings.Anchor.TOP_LEFT || Settings.anchor == Settings.Anchor.BOTTOM_LEFT;
            boolean top = Settings.anchor == Settings.Anchor.TOP_LEFT || Settings.anchor == Settings.Anchor.TOP_RIGHT;
            int[] xy = Placement.toScreen(new Placement.Spot(left, top, Settings.offsetX, Settings.offsetY),
                    start.w, start.h, width, height, start.scale);
            box = sized(xy[0], xy[1], start.scale);
        }
        // Clamped on every init so a smaller window still shows the whole box.
        box = clamp(box);
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> save())
                .bounds(width / 2 - 102, height - 28, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(width / 2 + 2, height - 28, 100, 20).build());
    }

    private Placement.Box sized(int x, int y, double scale) {
        return new Placement.Box(x, y,
                (int) Math.round(BASE_W * scale), (int) Math.round(BASE_H * scale), scale);
    }

    private Placement.Box clamp(Placement.Box target) {
        // If the box is wider than the screen, the min goes negative and the max pins x to 0.
        int x = Math.max(0, Math.min(target.x, width - target.w));
        int y = Math.max(0, Math.min(target.y, height - target.h));
        return new Placement.Box(x, y, target.w, target.h, target.scale);
    }

    private void save() {
        Placement.Spot spot = Placement.fromScreen(box.x, box.y, box.w, box.h, width, height, box.scale);
        Settings.Anchor anchor;
        // The corner that fromScreen picks becomes the anchor; the offsets it returns go with that
        // corner.
        if (spot.top) anchor = spot.left ? Settings.Anchor.TOP_LEFT : Settings.Anchor.TOP_RIGHT;
        else anchor = spot.left ? Settings.Anchor.BOTTOM_LEFT : Settings.Anchor.BOTTOM_RIGHT;
        NeoConfig.set("anchor", anchor.name());
        NeoConfig.set("offsetX", spot.offX);
        NeoConfig.set("offsetY", spot.offY);
        // Rounds to two decimals: 1.2345 becomes 123.45, rounds to 123 and is saved as 1.23.
        NeoConfig.set("scale", Math.round(box.scale * 100.0) / 100.0);
        onClose();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Widgets are tried first, so clicks on Done and Cancel never start a grab. Only the
        // primary button, for which NeoKeys.button returns 0, goes on.
        if (super.mouseClicked(event, doubled)) return true;
        if (NeoKeys.button(event.button()) != 0) return false;
        double mx = event.x();
        double my = event.y();
        // grabAt picks move, edge or corner from the press point; the event is consumed only when
        // something was grabbed.
        grab = Placement.grabAt((int) mx, (int) my, box, MARGIN);
        grabX = (int) mx - box.x;
        grabY = (int) my - box.y;
        return grab != Placement.Grab.NONE;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double ddx, double ddy) {
        double mx = event.x();
        double my = event.y();
        if (grab == Placement.Grab.MOVE) {
            box = clamp(new Placement.Box((int) mx - grabX, (int) my - grabY, box.w, box.h, box.scale));
            return true;
        }
        // A resized box wider than the screen or taller than height minus 32 is dropped and the
        // old size stays, but the drag is still consumed.
        if (grab.resizes()) {
            Placement.Box resized = Placement.resize(box, grab, (int) mx, (int) my, BASE_W, BASE_H, MIN, MAX);
            if (resized.w <= width && resized.h <= height - 32) box = clamp(resized);
            return true;
        }
        return super.mouseDragged(event, ddx, ddy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any button release ends the grab.
        grab = Placement.Grab.NONE;
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // Per NeoKeys.id, 82, 81, 80 and 79 are up, down, left and right, and 40 and 88 are both
        // Enter. Every other key goes to the default handling.
        int step = event.hasShiftDown() ? 10 : 1;
        int x = box.x;
        int y = box.y;
        switch (key) {
            case 82: y -= step; break;
            case 81: y += step; break;
            case 80: x -= step; break;
            case 79: x += step; break;
            case 40:
            case 88: save(); return true;
            default: return super.keyPressed(event);
        }
        box = clamp(new Placement.Box(x, y, box.w, box.h, box.scale));
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        int cp = event.codepoint();
        if (cp == '+' || cp == '=' || cp == '-') {
            // '+' and '=' both grow the scale by STEP and '-' shrinks it, clamped to 0.25 to 3.0.
            // The size is recomputed from BASE_W and BASE_H, so 1.05 gives 147 by 74, and repeated
            // steps don't build up rounding.
            double scale = Math.max(MIN, Math.min(MAX, box.scale + (cp == '-' ? -STEP : STEP)));
            Placement.Box larger = sized(box.x, box.y, scale);
            // The top-left stays put; a size that wouldn't fit is ignored.
            if (larger.w <= width && larger.h <= height - 32) box = clamp(larger);
            return true;
        }
        return super.charTyped(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mx, int my, float a) {
        super.extractRenderState(graphics, mx, my, a);
        graphics.centeredText(font, "Drag to move, drag an edge to resize", width / 2, 8, 0xFFFFFFFF);
        graphics.centeredText(font, "Arrows nudge (Shift: 10 px), +/- resize, Enter saves, Esc cancels", width / 2, 20, 0xFFAAAAAA);

        // While dragging, the grabbed part stays highlighted even when the pointer leaves it;
        // otherwise the part under the pointer lights up.
        Placement.Grab hover = grab != Placement.Grab.NONE ? grab
                : Placement.grabAt(mx, my, box, MARGIN);
        int x = box.x;
        int y = box.y;
        int rw = box.w;
        int rh = box.h;
        graphics.fill(x, y, x + rw, y + rh, 0x90000000);
        // Edges are drawn one pixel inside the box; a corner grab lights only its handle, not the
        // two edges that meet there.
        edge(graphics, x, y, x + rw, y + 1, hover, Placement.Grab.TOP);
        edge(graphics, x, y + rh - 1, x + rw, y + rh, hover, Placement.Grab.BOTTOM);
        edge(graphics, x, y, x + 1, y + rh, hover, Placement.Grab.LEFT);
        edge(graphics, x + rw - 1, y, x + rw, y + rh, hover, Placement.Grab.RIGHT);
        handle(graphics, x, y, hover == Placement.Grab.TOP_LEFT);
        handle(graphics, x + rw, y, hover == Placement.Grab.TOP_RIGHT);
        handle(graphics, x, y + rh, hover == Placement.Grab.BOTTOM_LEFT);
        handle(graphics, x + rw, y + rh, hover == Placement.Grab.BOTTOM_RIGHT);

        graphics.centeredText(font, "Overlay", x + rw / 2, y + rh / 2 - 9,
                hover == Placement.Grab.MOVE ? HOT : BORDER);
        // Scale as a percentage, e.g. 1.05 shows 105%.
        graphics.centeredText(font, Math.round(box.scale * 100) + "%",
                x + rw / 2, y + rh / 2 + 2, 0xFFAAAAAA);
    }

    private static void edge(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2,
            Placement.Grab hover, Placement.Grab side) {
        graphics.fill(x1, y1, x2, y2, hover == side ? HOT : BORDER);
    }

    private static void handle(GuiGraphicsExtractor graphics, int cx, int cy, boolean hot) {
        graphics.fill(cx - HANDLE, cy - HANDLE, cx + HANDLE, cy + HANDLE,
                hot ? HOT : BORDER);
    }

    @Override
    public void onClose() {
        // Cancel and save() both end here; only save() writes the settings.
        minecraft.gui.setScreen(parent);
    }
}
