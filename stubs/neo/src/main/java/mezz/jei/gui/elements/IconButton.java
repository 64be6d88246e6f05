// Stand-in for mezz.jei.gui.elements.IconButton: a button of JEI's screens that shows an icon.
package mezz.jei.gui.elements;

public class IconButton {
}
