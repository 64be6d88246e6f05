package net.pelsator.anrro.forge.viewer.jei;

import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.buttons.IButtonState;
import mezz.jei.api.gui.buttons.IIconButtonController;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.inputs.IJeiUserInput;

import net.pelsator.anrro.drill.Settings;
import net.pelsator.anrro.forge.ForgeGoggle;
import net.pelsator.anrro.forge.viewer.Viewers;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;

/**
 * A button in the corner of a JEI recipe. It is visible only while JEI is the active viewer, the
 * setting allows it and the recipe is one this mod can make; its look is drawn in
 * {@code drawExtras}, and a press is simply consumed.
 */
final class JeiRecipeButton implements IIconButtonController {

    /** An empty 13x13 icon, so JEI reserves the space the drawn extras use. */
    private static final IDrawable BLANK = new IDrawable() {
        public int getWidth() { return 13; }
        public int getHeight() { return 13; }
        public void draw(GuiGraphics g, int x, int y) {}
    };

    private final IRecipeLayoutDrawable<?> layout;
    /**
     * Null until the first scan. Once set, the result is kept, false included.
     */
    private Boolean makes;

    JeiRecipeButton(IRecipeLayoutDrawable<?> layout) {
        this.layout = layout;
    }

    /** Asked repeatedly while the recipe is shown: the scan happens once. */
    private boolean shows() {
        // Checked before the cached result on every call, so toggling the setting or switching
        // viewers takes effect at once.
        if (!Settings.jeiButton || Viewers.active() != JeiViewer.INSTANCE) return false;
        if (makes == null) makes = ForgeGoggle.makes(layout);
        return makes;
    }

    @Override
    public void initState(IButtonState s) {
        s.setIcon(BLANK);
        s.setVisible(shows());
    }

    @Override
    public void updateState(IButtonState s) {
        s.setVisible(shows());
    }

    @Override
    public boolean onPress(IJeiUserInput in) {
        return true;
    }

    @Override
    public void drawExtras(GuiGraphics gg, Rect2i area, int mx, int my, float partial) {
        // Draws at the area's origin only while shows() holds.
        if (shows()) ForgeGoggle.draw(gg, layout, area.m_110085_(), area.m_110086_(), mx, my);
    }
}
