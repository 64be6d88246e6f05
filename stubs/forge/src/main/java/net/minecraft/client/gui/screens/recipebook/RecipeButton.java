// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.recipebook.RecipeButton: one recipe on a recipe-book page.
package net.minecraft.client.gui.screens.recipebook;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.Recipe;

public class RecipeButton extends AbstractWidget {
    private RecipeCollection collection;

    public RecipeButton() { super(0, 0, 25, 25, Component.m_237119_()); }

    /** Shows the collection at the place (plain name). */
    public void init(RecipeCollection collection, int x, int y) {
        this.collection = collection;
        setPosition(x, y);
    }

    /** The recipes it stands for. */
    public RecipeCollection m_100471_() { return collection; }

    /** The recipe it shows. */
    public Recipe<?> m_100488_() { return collection.recipes().get(0); }

    @Override protected void draw(GuiGraphics g, int mx, int my) {
        int x = m_252754_(), y = m_252907_();
        // Flat grey squares replace the real button's slot texture, which also marks recipes the
        // player cannot craft.
        g.m_280509_(x, y, x + width, y + height, inside(mx, my) ? 0xFFA0A0A0 : 0xFF8B8B8B);
        if (collection != null) g.m_280480_(m_100488_().m_8043_(RegistryAccess.f_243945_), x + 4, y + 4);
    }
}
