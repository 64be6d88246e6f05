// Stand-in for net.minecraft.client.gui.Font: text metrics of a fixed-width font.
package net.minecraft.client.gui;

public class Font {
    /** Glyphs are 5 px wide with a 1 px gap. */
    public static final int GLYPH = 6;

    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * GLYPH;
    }
}
