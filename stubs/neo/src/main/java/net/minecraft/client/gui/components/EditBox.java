// Stand-in for net.minecraft.client.gui.components.EditBox: a one-line text field, typed into at its end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changed(value.substring(0, maxLength));
    }

    /** Replaces the text, cut to the maximum length; the responder hears of it. */
    public void setValue(String text) {
        changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String getValue() { return value; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    private void changed(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }

    private boolean takesInput() { return isFocused() && visible && active; }

    @Override public boolean charTyped(CharacterEvent event) {
        if (!takesInput() || Character.isISOControl(event.codepoint())) return false;
        // Typed text always goes on the end in this stub; the game's edit box inserts it at its
        // cursor and replaces any selection.
        if (value.length() < maxLength) changed(value + Character.toString(event.codepoint()));
        return true;
    }

    /** Backspace (SDL 42) takes the last character off. */
    @Override public boolean keyPressed(KeyEvent event) {
        if (!takesInput() || event.key() != 42) return false;
        if (!value.isEmpty()) changed(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        return true;
    }

    @Override protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        g.text(font, value + (isFocused() ? "_" : ""), getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
