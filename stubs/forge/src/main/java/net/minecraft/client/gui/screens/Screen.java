// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen: a full-window GUI with widgets, focus and key routing.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public abstract class Screen implements GuiEventListener, Renderable {
    /** The title. */
    protected final Component f_96539_;
    /** The client. */
    protected Minecraft f_96541_;
    /** Size in GUI units. */
    public int f_96543_, f_96544_;
    /** The font. */
    protected Font f_96547_;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) { this.f_96539_ = title; }

    /** The title. */
    public Component m_96636_() { return f_96539_; }

    /** Sizes the screen and lays out its widgets (plain name: setting a screen calls it). */
    public final void init(Minecraft mc, int width, int height) {
        this.f_96541_ = mc;
        this.f_96547_ = mc.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        // Every call rebuilds the widgets in this stub. The game runs the screen's own init only
        // the first time, and later resizes just reposition the widgets.
        m_232761_();
    }

    /** Lays out the widgets. */
    protected void m_7856_() {}

    /** Drops every widget and lays them out again. */
    protected void m_232761_() {
        children.clear();
        renderables.clear();
        focused = null;
        m_7856_();
    }

    /** Adds a widget that is drawn and takes input; returns it. */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    /** Moves the keyboard focus. */
    public void m_7522_(GuiEventListener l) {
        if (focused != null) focused.setFocused(false);
        focused = l;
        if (l != null) l.setFocused(true);
    }

    /** What has the keyboard focus. */
    public GuiEventListener m_7222_() { return focused; }

    /** Closes it: back to the world. */
    public void m_7379_() { f_96541_.m_91152_(null); }

    /** Called once another screen replaces it (plain name). */
    public void removed() {}

    /** Draws the widgets, then the hover text of the widget under the mouse. */
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        for (Renderable r : renderables) r.m_88315_(g, mx, my, partial);
        for (GuiEventListener l : children) {
            if (l instanceof AbstractWidget w && w.f_93624_ && w.tooltip() != null && w.inside(mx, my)) {
                g.m_280666_(f_96547_, List.of(w.tooltip().message()), mx, my);
                break;
            }
        }
    }

    /** A press goes to the first widget that takes it, which gets the focus. */
    @Override public boolean m_6375_(double mx, double my, int button) {
        for (GuiEventListener l : List.copyOf(children)) {
            if (l.m_6375_(mx, my, button)) {
                m_7522_(l);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    /** A release goes to the widget that took the press. */
    @Override public boolean m_6348_(double mx, double my, int button) {
        dragging = false;
        // The release goes to the focused widget here. The game's container handler gives it to
        // the child under the mouse.
        return focused != null && focused.m_6348_(mx, my, button);
    }

    @Override public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        return focused != null && dragging && focused.m_7979_(mx, my, button, dx, dy);
    }

    /** Escape closes; other keys go to the focused widget. */
    @Override public boolean m_7933_(int key, int scan, int mods) {
        // This stub handles only Escape, and Escape always closes. The game first asks
        // shouldCloseOnEsc, and it also moves the focus with Tab and the arrow keys.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(key, scan, mods);
    }

    @Override public boolean m_5534_(char c, int mods) { return focused != null && focused.m_5534_(c, mods); }

    private static boolean down(int key) {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null && InputConstants.m_84830_(mc.m_91268_().m_85439_(), key);
    }

    /** Whether Control (Command on macOS) is held. */
    public static boolean m_96637_() {
        return Minecraft.f_91002_ ? down(GLFW.GLFW_KEY_LEFT_SUPER) || down(GLFW.GLFW_KEY_RIGHT_SUPER)
                : down(GLFW.GLFW_KEY_LEFT_CONTROL) || down(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    /** Whether Shift is held. */
    public static boolean m_96638_() { return down(GLFW.GLFW_KEY_LEFT_SHIFT) || down(GLFW.GLFW_KEY_RIGHT_SHIFT); }

    /** Whether Alt is held. */
    public static boolean m_96639_() { return down(GLFW.GLFW_KEY_LEFT_ALT) || down(GLFW.GLFW_KEY_RIGHT_ALT); }
}
