package net.pelsator.anrro.forge;

import com.mojang.blaze3d.platform.InputConstants;

import net.pelsator.anrro.guided.CardDraw;
import net.pelsator.anrro.guided.TakeSplit;
import net.pelsator.anrro.tour.ChestDemo;
import net.pelsator.anrro.tour.Tour;
import net.pelsator.anrro.tour.TourSpots;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Fake chest screen backed by the shared {@link ChestDemo}. Frames and labels are drawn
 *  over the slots, and every click just advances the shared run. */
final class ForgePracticeChest extends ContainerScreen
{
    private final ChestDemo demo;
    /** Backing containers, kept so items can be pushed in as the run advances. */
    private final SimpleContainer chest;
    private final Inventory inventory;
    /** demo.version() the backing stacks were last pushed at. */
    private int shown = -1;
    /** Last slot the demo targeted (-1 = never). */
    private int last = -1;

    /** A fresh practice chest wired to the shared demo. */
    static ForgePracticeChest of(ChestDemo demo)
    {
        Minecraft mc = Minecraft.m_91087_();
        // The size of 27 must match the 27 slot positions read in the constructor and the 27 keys
        // pushed by sync(); the code takes the first 27 menu slots to be these chest slots.
        SimpleContainer chest = new SimpleContainer(27);
        Inventory inv = new Inventory(mc.f_91074_);
        return new ForgePracticeChest(demo, ChestMenu.m_39237_(-1, inv, chest), chest, inv);
    }

    private ForgePracticeChest(ChestDemo demo, ChestMenu menu, SimpleContainer chest,
                               Inventory inv)
    {
        super(menu, inv, Component.m_237115_("container.chest"));
        this.demo = demo;
        this.chest = chest;
        this.inventory = inv;
        // Hand the demo the chest slot positions so its marks line up with the slots.
        int[] x = new int[27], y = new int[27];
        for (int i = 0; i < 27; i++)
        {
            Slot sl = menu.f_38839_.get(i);
            x[i] = sl.f_40220_;
            y[i] = sl.f_40221_;
        }
        demo.place(x, y, Minecraft.m_91087_().f_91062_::m_92895_);
        sync();
    }

    /** Push the demo's visible content onto the backing chest and hotbar only when it changed. */
    void sync()
    {
        // shown starts at -1, so the constructor's first call always pushes unless version() is
        // -1; later calls cost nothing while the run stands still.
        if (demo.version() == shown) return;
        shown = demo.version();
        for (int i = 0; i < 27; i++) chest.m_6836_(i, stack(demo.key(i), demo.count(i)));
        for (int i = 0; i < 9; i++) inventory.m_6836_(i, stack(demo.barKey(i), demo.barCount(i)));
    }

    private static ItemStack stack(Object key, long n)
    {
        // Any key that is not an Item, or a count of zero or less, becomes the empty stack.
        return key instanceof Item it && n > 0 ? new ItemStack(it, (int) n) : ItemStack.f_41583_;
    }

    /** The demo this screen shows. */
    ChestDemo demo() { return demo; }

    // Every click just advances the tutorial; nothing actually moves.
    @Override
    public boolean m_6375_(double mx, double my, int button)
    {
        // A click that lands on no slot is swallowed without advancing the run.
        if (f_97734_ != null)
        {
            ForgeTour.RUN.chestClick(f_97734_.f_40219_, ForgeGuide.PICK.isActiveAndMatches(InputConstants.Type.MOUSE.m_84895_(button)),
                Util.m_137550_());
        }
        // Returning true consumes the click so nothing else handles it.
        return true;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy)
    {
        return true;
    }

    @Override
    public boolean m_6348_(double mx, double my, int button)
    {
        return true;
    }

    /**
     * Left empty so no slot interaction reaches the menu; the backing containers change only
     * through sync().
     */
    @Override
    protected void m_6597_(Slot slot, int slotId, int button, ClickType type)
    {
    }

    @Override
    public void m_7379_()
    {
        if (f_96541_ != null) f_96541_.m_91152_(null);
    }

    @Override
    protected void m_280003_(GuiGraphics gg, int mouseX, int mouseY)
    {
        super.m_280003_(gg, mouseX, mouseY);
        ForgeGfx g = ForgeGfx.INSTANCE.on(gg);
        g.push();
        // Raised on the z axis so the frames and labels sit over the slot contents.
        g.translate(0, 0, 300);
        for (TakeSplit.Frame fr : demo.marks().frames)
        {
            CardDraw.outline(g, fr.x, fr.y, fr.w, fr.h, fr.gold ? 0xFFFFD700 : 0xFF6E5A24);
        }
        CardDraw.takeLabels(g, demo.marks().labels);
        g.pop();
    }

    // Register the screen-absolute chest slot the demo is aiming at every frame, so
    // the tour's overlays can anchor there.
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial)
    {
        super.m_88315_(g, mouseX, mouseY, partial);
        // Without a current target, keep pointing at the last one.
        int t = demo.target();
        if (t >= 0) last = t; else t = last;
        if (t >= 0 && TourSpots.wants(Tour.Spot.CHEST))
        {
            // Slot coordinates are relative to the container, so the screen offsets are added; a
            // left edge of 100 plus a slot x of 8 gives 108.
            Slot sl = ((ChestMenu) this.f_97732_).f_38839_.get(t);
            TourSpots.put(Tour.Spot.CHEST,
                f_97735_ + sl.f_40220_, f_97736_ + sl.f_40221_, 16, 16, Util.m_137550_());
        }
    }
}
