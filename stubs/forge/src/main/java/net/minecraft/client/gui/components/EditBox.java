// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.EditBox: a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int max = 32;
    private int cursor;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int w, int h, Component message) {
        super(x, y, w, h, message);
        this.font = font;
    }

    /** Sets the longest text it takes, cutting the text to it. */
    public void m_94199_(int max) {
        this.max = max;
        if (value.length() > max) change(value.substring(0, max), max);
    }

    /** Sets the text, cursor at its end. */
    public void m_94144_(String s) {
        String v = s.length() > max ? s.substring(0, max) : s;
        change(v, v.length());
    }

    /** Called with the text on every change. */
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }

    /** The text (plain name). */
    public String value() { return value; }

    private void change(String v, int at) {
        // Here the responder runs only when the text differs. The game's setValue calls it even
        // when the text is unchanged.
        boolean changed = !v.equals(value);
        value = v;
        cursor = Math.max(0, Math.min(at, v.length()));
        if (changed && responder != null) responder.accept(v);
    }

    /**
     * This stub always moves the cursor to the end. The game places the cursor at the character
     * under the click.
     */
    @Override protected void onClick(double mx, double my) { cursor = value.length(); }

    @Override public boolean m_5534_(char c, int mods) {
        if (!m_93696_() || !f_93623_ || c < ' ' || c == 127 || c == '\u00a7') return false;
        if (value.length() < max) change(value.substring(0, cursor) + c + value.substring(cursor), cursor + 1);
        return true;
    }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (!m_93696_() || !f_93623_) return false;
        // This stub has no selection, clipboard keys or Control word jumps. The game's box handles
        // select-all, copy, cut and paste.
        switch (key) {
            case GLFW.GLFW_KEY_BACKSPACE -> { if (cursor > 0) change(value.substring(0, cursor - 1) + value.substring(cursor), cursor - 1); }
            case GLFW.GLFW_KEY_DELETE -> { if (cursor < value.length()) change(value.substring(0, cursor) + value.substring(cursor + 1), cursor); }
            case GLFW.GLFW_KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursor = 0;
            case GLFW.GLFW_KEY_END -> cursor = value.length();
            default -> { return false; }
        }
        return true;
    }

    @Override protected void draw(GuiGraphics g, int mx, int my) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + width, y + height, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        g.m_280588_(x + 1, y + 1, x + width - 1, y + height - 1);
        g.drawString(font, value, x + 4, y + (height - 8) / 2, f_93623_ ? 0xE0E0E0 : 0x707070, true);
        if (m_93696_()) {
            int cx = x + 4 + font.m_92895_(value.substring(0, cursor));
            g.m_280509_(cx, y + (height - 8) / 2 - 1, cx + 1, y + (height - 8) / 2 + 9, 0xFFD0D0D0);
        }
        g.m_280618_();
    }
}
