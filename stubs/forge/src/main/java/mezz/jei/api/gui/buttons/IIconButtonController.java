// Stand-in for JEI's mezz.jei.api.gui.buttons.IIconButtonController: what a recipe button does and draws.
package mezz.jei.api.gui.buttons;

import mezz.jei.api.gui.inputs.IJeiUserInput;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;

public interface IIconButtonController {
    default void initState(IButtonState state) {}

    default void updateState(IButtonState state) {}

    /** A press; true when taken. */
    default boolean onPress(IJeiUserInput input) { return false; }

    /** Draws over the button's area. */
    default void drawExtras(GuiGraphics g, Rect2i area, int mouseX, int mouseY, float partialTicks) {}
}
