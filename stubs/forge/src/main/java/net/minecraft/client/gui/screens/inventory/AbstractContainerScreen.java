// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a menu's slots drawn in a panel, clicked through the game mode.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    /** The menu. */
    protected final T f_97732_;
    /** The panel's size (plain fields). */
    protected int imageWidth = 176, imageHeight = 166;
    /** The panel's corner on screen. */
    protected int f_97735_, f_97736_;
    /** The slot under the mouse at the last frame. */
    protected Slot f_97734_;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    /** Centres the panel. */
    @Override protected void m_7856_() {
        f_97735_ = (f_96543_ - imageWidth) / 2;
        f_97736_ = (f_96544_ - imageHeight) / 2;
    }

    public T m_6262_() { return f_97732_; }

    /** The slot under the mouse at the last frame. */
    public Slot getSlotUnderMouse() { return f_97734_; }

    private Slot slotAt(double mx, double my) {
        for (Slot s : f_97732_.f_38839_) {
            double x = mx - f_97735_ - s.f_40220_, y = my - f_97736_ - s.f_40221_;
            if (x >= -1 && y >= -1 && x < 17 && y < 17) return s;
        }
        return null;
    }

    /** The panel, Background, widgets, slots and labels (Foreground, at the panel's corner), the cursor stack, then the hovered stack's tooltip. */
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
        g.m_280509_(f_97735_, f_97736_, f_97735_ + imageWidth, f_97736_ + imageHeight, 0xFFC6C6C6);
        MinecraftForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Background(this, g, mx, my));
        super.m_88315_(g, mx, my, partial);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(f_97735_, f_97736_, 0);
        f_97734_ = slotAt(mx, my);
        for (Slot s : f_97732_.f_38839_) {
            g.m_280509_(s.f_40220_ - 1, s.f_40221_ - 1, s.f_40220_ + 17, s.f_40221_ + 17, 0xFF8B8B8B);
            g.m_280480_(s.m_7993_(), s.f_40220_, s.f_40221_);
            g.m_280370_(f_96547_, s.m_7993_(), s.f_40220_, s.f_40221_);
            if (s == f_97734_) g.m_280509_(s.f_40220_, s.f_40221_, s.f_40220_ + 16, s.f_40221_ + 16, 0x80FFFFFF);
        }
        // This stub draws only the title. The game's labels also draw the player inventory title.
        m_280003_(g, mx, my);
        MinecraftForge.EVENT_BUS.post(new ContainerScreenEvent.Render.Foreground(this, g, mx, my));
        g.m_280168_().m_85849_();
        ItemStack carried = f_97732_.m_142621_();
        if (!carried.m_41619_()) {
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0, 0, 232);
            g.m_280480_(carried, mx - 8, my - 8);
            g.m_280370_(f_96547_, carried, mx - 8, my - 8);
            g.m_280168_().m_85849_();
        } else if (f_97734_ != null && !f_97734_.m_7993_().m_41619_()) {
            ItemStack s = f_97734_.m_7993_();
            // This stub uses only the hover name. The game takes the stack's full tooltip lines,
            // and Forge posts ItemTooltipEvent while building them.
            List<Component> lines = new ArrayList<>(List.of(s.m_41786_()));
            MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(s, lines));
            g.m_280666_(f_96547_, lines, mx, my);
        }
    }

    /** The title, at the panel's corner. */
    protected void m_280003_(GuiGraphics g, int mx, int my) { g.m_280056_(f_96547_, f_96539_.getString(), 8, 6, 0x404040, false); }

    /** A press goes to the widgets, else to the slot under it (Shift: moved across). */
    @Override public boolean m_6375_(double mx, double my, int button) {
        if (super.m_6375_(mx, my, button)) return true;
        Slot s = slotAt(mx, my);
        if (s == null) return false;
        // This stub only picks up or quick-moves. The game also handles double clicks, drag
        // splitting, number keys and throwing when clicking outside.
        m_6597_(s, s.f_40219_, button, m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    /** Closed: the menu closes and the player is back at its own menu. */
    @Override public void removed() {
        if (f_96541_ == null || f_96541_.f_91074_ == null) return;
        // The game's removed only tells the menu. There, closing goes through the player's
        // closeContainer, which tells the server and restores inventoryMenu. This stub sends
        // nothing.
        f_97732_.m_6877_(f_96541_.f_91074_);
        f_96541_.f_91074_.f_36096_ = f_96541_.f_91074_.f_36095_;
    }

    /** Sends the slot click to the game. */
    protected void m_6597_(Slot slot, int id, int button, ClickType type) {
        f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, id, button, type, f_96541_.f_91074_);
    }
}
