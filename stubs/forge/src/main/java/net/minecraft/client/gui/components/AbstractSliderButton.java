// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.AbstractSliderButton: a widget holding a value from 0 to 1, set by mouse or arrows.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** The value, 0 to 1. */
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int w, int h, Component message, double value) {
        super(x, y, w, h, message);
        this.f_93577_ = value;
    }

    /** Shows the value in the message. */
    protected abstract void m_5695_();

    /** Takes the value over. */
    protected abstract void m_5697_();

    @Override protected void onClick(double mx, double my) { fromMouse(mx); }

    @Override protected void onDrag(double mx, double my) { fromMouse(mx); }

    private void fromMouse(double mx) { set((mx - (m_252754_() + 4)) / (width - 8)); }

    private void set(double v) {
        double old = f_93577_;
        f_93577_ = Math.max(0, Math.min(1, v));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    /** Left and right step the value while it has the focus. */
    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (!m_93696_() || !f_93623_) return false;
        if (key != GLFW.GLFW_KEY_LEFT && key != GLFW.GLFW_KEY_RIGHT) return false;
        set(f_93577_ + (key == GLFW.GLFW_KEY_LEFT ? -1.0 : 1.0) / (width - 8));
        return true;
    }

    /**
     * Flat fills stand in for the game's slider and handle textures.
     */
    @Override protected void draw(GuiGraphics g, int mx, int my) {
        int x = m_252754_(), y = m_252907_();
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        int hx = x + (int) (f_93577_ * (width - 8));
        g.m_280509_(hx, y, hx + 8, y + height, f_93623_ ? 0xFFC0C0C0 : 0xFF505050);
        Font f = Minecraft.m_91087_().f_91062_;
        g.m_280137_(f, message().getString(), x + width / 2, y + (height - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
    }
}
