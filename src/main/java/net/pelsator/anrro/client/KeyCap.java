package net.pelsator.anrro.client;

import java.util.HashMap;
import java.util.Map;

import net.pelsator.anrro.drill.CapFont;
import net.pelsator.anrro.drill.Gfx;

/**
 * A keycap for an action-bar key, measured and drawn in one place.
 *
 * <p>Labels with a pixel glyph are drawn from it; anything else is drawn as
 * font text on the vanilla button.
 */
public final class KeyCap {
    private KeyCap() {}

    /**
     * Loaded on the first button drawn and reused after that.
     */
    private static Object widgets;
    private static final int INK = 0xFFE0E0E0, SHADOW = 0xFF383838, PAD = 6;

    /**
     * Labels with no glyph are stored as NONE, so CapFont is asked only once per label.
     */
    private static final Map<String, String[]> GLYPHS = new HashMap<>();
    private static final Map<String, Integer> TEXT_W = new HashMap<>();
    private static final String[] NONE = new String[0];
    /**
     * Compared by identity: any other Gfx instance clears the text-width cache.
     */
    private static Gfx measuredFor;

    public static int width(Gfx g, String label, int h) {
        String[] px = pixels(label, h);
        // The glyph width is taken from its first row.
        if (px != null) return px[0].length() + PAD;
        // Cached text widths are only valid for the Gfx they were measured with.
        if (measuredFor != g) { TEXT_W.clear(); measuredFor = g; }
        Integer w = TEXT_W.get(label);
        if (w == null) { w = g.textWidth(label); TEXT_W.put(label, w); }
        // The font has one column of whitespace on the right.
        return w - 1 + PAD;
    }

    /** Draws the cap and returns its width. */
    public static int draw(Gfx g, String label, int x, int y, int h) {
        int w = width(g, label, h);
        button(g, x, y, w, h);
        // Label above the button.
        g.push();
        // Drawn one step forward in z so the label lands over the button.
        g.translate(0, 0, 1);
        String[] px = pixels(label, h);
        if (px != null) {
            // Centres a 5-row glyph: h 10 puts it 2 below y.
            int gy = y + (h - 5) / 2;
            // The shadow is offset one pixel right and down and drawn first, so the ink covers it.
            ink(g, px, x + 3 + 1, gy + 1, SHADOW);
            ink(g, px, x + 3, gy, INK);
        } else {
            g.text(label, x + 3, y + (h - 7) / 2, INK, true);
        }
        g.pop();
        return w;
    }

    private static String[] pixels(String label, int h) {
        String[] g = GLYPHS.get(label);
        if (g == null) { g = CapFont.glyph(label); GLYPHS.put(label, g == null ? NONE : g); }
        if (g == null || g == NONE) return null;
        // A single non-ASCII symbol always uses its pixel glyph; other labels
        // only on caps shorter than 12px.
        boolean glyph = label.length() == 1 && label.charAt(0) > 127;
        // A single character above 127 uses its glyph at any height.
        return glyph || h < 12 ? g : null;
    }

    private static void ink(Gfx g, String[] px, int x, int y, int color) {
        // Each '#' becomes one 1x1 rect; any other character is left blank.
        for (int r = 0; r < px.length; r++)
            for (int c = 0; c < px[r].length(); c++)
                if (px[r].charAt(c) == '#')
                    g.rect(x + c, y + r, x + c + 1, y + r + 1, color);
    }

    /** Nine-slice of the vanilla button sprite stretched to {@code w x h}; caps
     *  under 12px tall get thinner borders. */
    private static void button(Gfx g, int x, int y, int w, int h) {
        if (widgets == null) widgets = g.texture("minecraft", "textures/gui/widgets.png");
        g.bind(widgets);
        g.color(1, 1, 1, 1);
        g.enableBlend();

        // Drawn border sizes: left/right, top, bottom.
        int dl = h < 12 ? 1 : 2, dt = h < 12 ? 1 : 2, db = h < 12 ? 2 : 3;
        // Horizontal: left edge, middle, right edge. Vertical: top, middle, bottom.
        int[] cu = {0, 2, 198}, cw = {2, 196, 2}, cdx = {x, x + dl, x + w - dl}, dw = {dl, w - 2 * dl, dl};
        // Source rows 66 to 85 are split 2/15/3. At h 10 the drawn heights are 1, 7 and 2.
        int[] cv = {66, 68, 83}, ch = {2, 15, 3}, cdy = {y, y + dt, y + h - db}, dh = {dt, h - dt - db, db};
        for (int j = 0; j < 3; j++) {
            // Slices of zero or negative size are skipped, e.g. the middle column when w <= 2 *
            // dl.
            for (int i = 0; i < 3; i++)
                if (dw[j] > 0 && dh[i] > 0)
                    g.blit(cdx[j], cdy[i], cu[j], cv[i], cw[j], ch[i], dw[j], dh[i], 256, 256);
        }
    }
}
