// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Button: a widget that runs an action when pressed.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class Button extends AbstractWidget {
    /** What a press does. */
    @FunctionalInterface
    public interface OnPress { void onPress(Button b); }

    private final OnPress onPress;

    protected Button(int x, int y, int w, int h, Component message, OnPress onPress) {
        super(x, y, w, h, message);
        this.onPress = onPress;
    }

    /** Starts a button with the message and action. */
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    @Override protected void onClick(double mx, double my) { onPress.onPress(this); }

    /** Enter or Space presses it while it has the focus. */
    @Override public boolean m_7933_(int key, int scan, int mods) {
        if (!f_93623_ || !f_93624_ || !m_93696_()) return false;
        if (key != GLFW.GLFW_KEY_ENTER && key != GLFW.GLFW_KEY_SPACE && key != GLFW.GLFW_KEY_KP_ENTER) return false;
        // This stub plays no sound, unlike the game's button, which plays its click sound on this
        // key press too.
        onPress.onPress(this);
        return true;
    }

    @Override protected void draw(GuiGraphics g, int mx, int my) { box(g, mx, my); }

    /** Builds a button. */
    public static final class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, w = 150, h = 20;
        private Tooltip tooltip;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Place and size. */
        public Builder m_252987_(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        /** Hover text. */
        public Builder m_257505_(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button m_253136_() {
            Button b = new Button(x, y, w, h, message, onPress);
            b.m_257544_(tooltip);
            return b;
        }
    }
}
