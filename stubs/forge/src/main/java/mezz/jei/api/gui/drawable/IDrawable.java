// Stand-in for JEI's mezz.jei.api.gui.drawable.IDrawable: something of a size drawn at a corner.
package mezz.jei.api.gui.drawable;

import net.minecraft.client.gui.GuiGraphics;

public interface IDrawable {
    int getWidth();

    int getHeight();

    void draw(GuiGraphics g, int x, int y);
}
