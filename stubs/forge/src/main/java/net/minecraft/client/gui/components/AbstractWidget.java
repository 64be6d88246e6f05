// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractWidget: a rectangle on a screen with a message, taking clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable {
    /** Whether it takes clicks. */
    public boolean f_93623_ = true;
    /** Whether it is shown. */
    public boolean f_93624_ = true;
    private int x, y;
    protected int width, height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() { return x; }
    public int m_252907_() { return y; }
    public int m_5711_() { return width; }
    public int m_93694_() { return height; }

    /** Moves it (plain name). */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Sets its message. */
    public void m_93666_(Component message) { this.message = message; }

    /** Its message (plain name). */
    public Component message() { return message; }

    /** Sets its hover text. */
    public void m_257544_(Tooltip tooltip) { this.tooltip = tooltip; }

    /** Its hover text (plain name). */
    public Tooltip tooltip() { return tooltip; }

    /** Whether the point is on it (plain name). */
    public boolean inside(double mx, double my) { return mx >= x && my >= y && mx < x + width && my < y + height; }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        if (f_93624_) draw(g, mx, my);
    }

    /** Draws it (plain name). */
    protected abstract void draw(GuiGraphics g, int mx, int my);

    /** A left press on it while active and shown calls onClick. */
    @Override public boolean m_6375_(double mx, double my, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !inside(mx, my)) return false;
        // This stub plays no sound. The game's widget plays its click sound before calling
        // onClick.
        onClick(mx, my);
        return true;
    }

    /** A left press on it (plain name). */
    protected void onClick(double mx, double my) {}

    /** The left button let go after a press on it. */
    public void m_7691_(double mx, double my) {}

    @Override public boolean m_6348_(double mx, double my, int button) {
        if (button != 0) return false;
        m_7691_(mx, my);
        return true;
    }

    @Override public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (button != 0) return false;
        onDrag(mx, my);
        return true;
    }

    /** A drag after a press on it (plain name). */
    protected void onDrag(double mx, double my) {}

    @Override public boolean m_93696_() { return focused; }

    @Override public void setFocused(boolean focused) { this.focused = focused; }

    /** The plain look: a box, lighter when hovered, darker when inactive, with the message centred. */
    protected void box(GuiGraphics g, int mx, int my) {
        // Flat fills stand in for the widget texture that the game draws buttons from.
        boolean hot = f_93623_ && inside(mx, my);
        g.m_280509_(x, y, x + width, y + height, hot ? 0xFFFFFFFF : 0xFF000000);
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, f_93623_ ? 0xFF6F6F6F : 0xFF2F2F2F);
        Font f = Minecraft.m_91087_().f_91062_;
        g.m_280137_(f, message.getString(), x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
