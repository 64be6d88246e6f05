// Stand-in for net.minecraft.client.gui.Font: text metrics of a fixed-width font.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    /** The painter's fixed-width metric, formatting codes left out. */
    public int width(String text) {
        // The width here comes from the painter's metric in this stub, unlike the game's font,
        // which adds up each glyph's own advance.
        return text == null ? 0 : stubs.host.Painter.width(text);
    }
}
