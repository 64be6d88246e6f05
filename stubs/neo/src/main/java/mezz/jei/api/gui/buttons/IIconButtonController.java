// Stand-in for mezz.jei.api.gui.buttons.IIconButtonController: what a recipe button shows and does.
package mezz.jei.api.gui.buttons;

import mezz.jei.api.gui.inputs.IJeiUserInput;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.Rect2i;

public interface IIconButtonController {
    void initState(IButtonState state);

    void updateState(IButtonState state);

    /** Whether the press was used. */
    boolean onPress(IJeiUserInput input);

    void drawExtras(GuiGraphicsExtractor graphics, Rect2i area, int mouseX, int mouseY, float partialTicks);
}
