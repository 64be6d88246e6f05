// Stand-in for JEI's mezz.jei.gui.elements.IconButton: a button of JEI's own screens, such as the next-page arrow.
package mezz.jei.gui.elements;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class IconButton extends Button {
    public IconButton(int x, int y, int w, int h, Component message, OnPress onPress) { super(x, y, w, h, message, onPress); }
}
