// Stand-in for net.minecraft.client.gui.components.AbstractWidget: a box on a screen with a label that takes clicks.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener, Renderable {
    /** The left mouse button, the one widgets answer. */
    protected static final int LEFT = 1;

    private final int x;
    private final int y;
    protected final int width;
    protected final int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    protected boolean isHovered;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public void setMessage(Component message) { this.message = message; }

    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    @Override public void setFocused(boolean focused) { this.focused = focused; }

    @Override public boolean isFocused() { return focused; }

    /** Draws the widget, and its tooltip while the mouse is on it. */
    @Override public final void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        extractWidgetRenderState(g, mouseX, mouseY, partialTick);
        if (isHovered && tooltip != null)
            g.setComponentTooltipForNextFrame(Minecraft.getInstance().font, List.of(tooltip.message()), mouseX, mouseY);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick);

    public boolean isMouseOver(double mx, double my) {
        return active && visible && mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public void onClick(MouseButtonEvent event, boolean doubled) {}

    public void onRelease(MouseButtonEvent event) {}

    protected void onDrag(MouseButtonEvent event, double dx, double dy) {}

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // No sound plays on a click in this stub, unlike the game's widget, which plays the button
        // click sound when it takes a left click.
        if (event.button() != LEFT || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubled);
        return true;
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() != LEFT) return false;
        onRelease(event);
        return true;
    }

    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (event.button() != LEFT) return false;
        onDrag(event, dx, dy);
        return true;
    }

    /** The plain look: a grey box, lighter when hovered, with the label centred on it. */
    protected void extractDefault(GuiGraphicsExtractor g) {
        g.fill(x, y, x + width, y + height, !active ? 0xFF2F2F2F : isHovered || focused ? 0xFF8F8F8F : 0xFF6F6F6F);
        var font = Minecraft.getInstance().font;
        g.centeredText(font, message.getString(), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
