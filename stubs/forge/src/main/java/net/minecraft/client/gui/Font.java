// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font: text widths of the game's pixel font.
package net.minecraft.client.gui;

public class Font {
    /** Height of a line. */
    public final int f_92710_ = 9;

    public Font() {}

    /** Width of the text in GUI units: 6 for most characters, less for narrow ones. */
    public int m_92895_(String s) {
        if (s == null) return 0;
        int w = 0;
        for (int i = 0; i < s.length(); i++) w += width(s.charAt(i));
        return w;
    }

    private static int width(char c) {
        if ("i.,:;!|'".indexOf(c) >= 0) return 2;
        if ("l`".indexOf(c) >= 0) return 3;
        if (" It[]".indexOf(c) >= 0) return 4;
        if ("f<>k\"(){}*".indexOf(c) >= 0) return 5;
        return 6;
    }
}
