// Stand-in helper for Minecraft 1.20.1's container screens that carry a recipe book (the inventory's and the crafting table's): the book's wiring they share.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.recipebook.RecipeBookComponent;
import net.minecraft.client.gui.screens.recipebook.RecipeUpdateListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

abstract class BookScreen<T extends AbstractContainerMenu> extends AbstractContainerScreen<T> implements RecipeUpdateListener {
    private final RecipeBookComponent book = new RecipeBookComponent();
    /** The book's grid, and where the book button sits on the panel. */
    private final int grid, buttonX, buttonY;

    BookScreen(T menu, Inventory inventory, Component title, int grid, int buttonX, int buttonY) {
        super(menu, inventory, title);
        this.grid = grid;
        this.buttonX = buttonX;
        this.buttonY = buttonY;
    }

    /** With the book open the panel moves right to make room for it; the book button toggles it. */
    @Override protected void m_7856_() {
        super.m_7856_();
        if (book.m_100385_()) f_97735_ += 77;
        book.init(f_96541_, f_97735_ - 149, f_97736_, grid, grid);
        // The book button here is a text button labelled "Recipe Book", where the real inventory
        // and crafting screens use an image button with the recipe-book sprite; its place matches
        // theirs.
        m_142416_(Button.m_253074_(Component.m_237113_("Recipe Book"), b -> { book.toggle(); m_232761_(); })
                .m_252987_(f_97735_ + buttonX, f_97736_ + buttonY, 20, 18).m_253136_());
    }

    @Override public RecipeBookComponent m_5564_() { return book; }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        super.m_88315_(g, mx, my, partial);
        book.m_88315_(g, mx, my, partial);
    }

    @Override public boolean m_6375_(double mx, double my, int button) {
        return book.m_6375_(mx, my, button) || super.m_6375_(mx, my, button);
    }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        return book.m_7933_(key, scan, mods) || super.m_7933_(key, scan, mods);
    }

    @Override public boolean m_5534_(char c, int mods) {
        return book.m_5534_(c, mods) || super.m_5534_(c, mods);
    }
}
