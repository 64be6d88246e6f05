// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font: text widths of the game's pixel font.
package net.minecraft.client.gui;

import stubs.host.Painter;

public class Font {
    /** Height of a line. */
    public final int f_92710_ = 9;

    public Font() {}

    /** Width of the text in GUI units, as the frame's painter draws it. */
    public int m_92895_(String s) {
        return s == null ? 0 : Painter.width(s);
    }
}
