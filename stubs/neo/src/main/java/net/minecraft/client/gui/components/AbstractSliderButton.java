// Stand-in for net.minecraft.client.gui.components.AbstractSliderButton: a widget that picks a value from 0 to 1 by click or drag.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** The handle is 8 px wide; the value maps onto the track left beside it. */
    private static final int HANDLE = 8;

    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + HANDLE / 2.0)) / (width - HANDLE));
    }

    private void setValue(double v) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, v));
        if (old != value) applyValue();
        updateMessage();
    }

    @Override public void onClick(MouseButtonEvent event, boolean doubled) { setValueFromMouse(event.x()); }

    @Override protected void onDrag(MouseButtonEvent event, double dx, double dy) { setValueFromMouse(event.x()); }

    /** The arrow keys (SDL 80 left, 79 right) move a focused slider by one pixel of track. */
    @Override public boolean keyPressed(KeyEvent event) {
        if (event.key() != 80 && event.key() != 79) return false;
        setValue(value + (event.key() == 80 ? -1.0 : 1.0) / (width - HANDLE));
        return true;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractDefault(g);
        // The handle is a flat fill in this stub, unlike the game, which draws the track and the
        // handle from GUI sprites.
        int hx = getX() + (int) (value * (width - HANDLE));
        g.fill(hx, getY(), hx + HANDLE, getY() + height, isHovered ? 0xFFFFFFFF : 0xFFC0C0C0);
    }
}
