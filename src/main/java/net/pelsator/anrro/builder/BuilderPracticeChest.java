package net.pelsator.anrro.builder;

import net.pelsator.anrro.client.Gfx112;
import net.pelsator.anrro.client.GuidedHud;
import net.pelsator.anrro.guided.CardDraw;
import net.pelsator.anrro.guided.TakeSplit;
import net.pelsator.anrro.tour.ChestDemo;
import net.pelsator.anrro.tour.Tour;
import net.pelsator.anrro.tour.TourSpots;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.inventory.GuiChest;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.ClickType;
import net.minecraft.inventory.ContainerChest;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.inventory.Slot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

/**
 * The tour's practice chest: a stock chest screen over scripted contents.
 * Clicks on its slots are scored by the tour instead of moving items.
 */
public final class BuilderPracticeChest extends GuiChest {

    /** Window id of the practice container. */
    static final int PRACTICE_WINDOW = -100;

    private final ChestDemo demo;
    private final InventoryBasic chest;
    private final InventoryBasic inventory;
    /**
     * -1 makes the first sync pour, unless the demo's version is itself -1.
     */
    private int shown = -1;
    /**
     * -1 until the demo has named a target.
     */
    private int last = -1;

    static BuilderPracticeChest of(ChestDemo demo) {
        // 36 player slots and a 27-slot single chest.
        InventoryBasic inv = new InventoryBasic("container.inventory", false, 36);
        InventoryBasic chest = new InventoryBasic("container.chest", false, 27);
        return new BuilderPracticeChest(demo, inv, chest);
    }

    private BuilderPracticeChest(ChestDemo demo, InventoryBasic inv, InventoryBasic chest) {
        super(inv, chest);
        // Swap in a chest container whose slot clicks do nothing, so no
        // item ever moves.
        field_147002_h = new ContainerChest(inv, chest, Minecraft.func_71410_x().field_71439_g) {
            public ItemStack func_184996_a(int slot, int button, ClickType type, EntityPlayer player) {
                return ItemStack.field_190927_a;
            }
        };
        // Marks the container with the practice window id.
        field_147002_h.field_75152_c = PRACTICE_WINDOW;
        this.demo = demo;
        this.chest = chest;
        this.inventory = inv;
        // The container's own slot positions, for the demo's layout.
        int[] x = new int[27];
        int[] y = new int[27];
        for (int i = 0; i < 27; i++) {
            Slot sl = this.field_147002_h.field_75151_b.get(i);
            x[i] = sl.field_75223_e;
            y[i] = sl.field_75221_f;
        }
        demo.place(x, y, Minecraft.func_71410_x().field_71466_p::func_78256_a);
        // Pours at construction so the chest opens already filled.
        sync();
    }

    /**
     * Pour the scripted contents into the hosted slots. Guarded by the
     * demo's version, so the slots are refilled only when it changes.
     */
    void sync() {
        if (demo.version() == shown) return;
        shown = demo.version();
        for (int i = 0; i < 27; i++) chest.func_70299_a(i, stack(demo.key(i), demo.count(i)));
        // Only the hotbar, slots 0 to 8, is scripted. The rest of the player inventory stays
        // empty.
        for (int i = 0; i < 9; i++) inventory.func_70299_a(i, stack(demo.barKey(i), demo.barCount(i)));
    }

    private static ItemStack stack(Object key, long n) {
        // Keys that are not Items, and counts of 0 or less, give the empty stack. Counts above int
        // range wrap in the cast.
        return key instanceof Item && n > 0 ? new ItemStack((Item) key, (int) n) : ItemStack.field_190927_a;
    }

    /** The scripted inventory the animation runs over. */
    ChestDemo demo() { return demo; }

    /**
     * A click on a slot is handed to the tour to score.
     */
    @Override
    protected void func_73864_a(int mouseX, int mouseY, int button) {
        Slot s = getSlotUnderMouse();
        // The slot's number in the container: 0 to 26 for the chest, then the player's slots.
        if (s != null) BuilderTour.RUN.chestClick(
                s.field_75222_d, GuidedHud.pick(button), Minecraft.func_71386_F());
    }

    protected void func_146273_a(int mouseX, int mouseY, int button, long held) {
        // Drags are ignored.
    }

    /** Releases are ignored. */
    @Override
    protected void func_146286_b(int mouseX, int mouseY, int state) {
    }

    /**
     * Vanilla slot handling is off here: a take is the animation, not a
     * container move.
     */
    protected void func_184098_a(Slot slot, int slotId, int button, ClickType type) {
    }

    /** Escape or the inventory key closes the screen. */
    @Override
    protected void func_73869_a(char c, int key) {
        // Key code 1 is Escape. The inventory binding also closes, as it does on a real chest.
        if (key == 1 || field_146297_k.field_71474_y.field_151445_Q.isActiveAndMatches(key)) field_146297_k.func_147108_a(null);
    }

    /**
     * On close, the player gets their own inventory container back if this
     * one is open.
     */
    public void func_146281_b() {
        // Only resets when this container is the player's open one, so a container opened since is
        // left alone.
        if (field_146297_k.field_71439_g != null && field_146297_k.field_71439_g.field_71070_bA == field_147002_h) field_146297_k.field_71439_g.field_71070_bA = field_146297_k.field_71439_g.field_71069_bz;
    }

    /** Outlines the demo's marked slots and draws its take labels above them. */
    @Override
    protected void func_146979_b(int mouseX, int mouseY) {
        super.func_146979_b(mouseX, mouseY);
        GlStateManager.func_179094_E();
        // z 300 with lighting and depth off draws the outlines over the slot items. Depth is
        // turned back on before the pop.
        GlStateManager.func_179109_b(0.0F, 0.0F, 300.0F);
        GlStateManager.func_179140_f();
        GlStateManager.func_179097_i();
        for (TakeSplit.Frame fr : demo.marks().frames)
            CardDraw.outline(Gfx112.INSTANCE, fr.x, fr.y, fr.w, fr.h, fr.gold ? 0xFFFFD700 : 0xFF6E5A24);
        CardDraw.takeLabels(Gfx112.INSTANCE, demo.marks().labels);
        GlStateManager.func_179126_j();
        GlStateManager.func_179121_F();
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partial) {
        super.func_73863_a(mouseX, mouseY, partial);
        int t = demo.target();
        // Keep pointing at the last target once the demo has none.
        if (t >= 0) last = t;
        else t = last;
        if (t < 0 || !TourSpots.wants(Tour.Spot.CHEST)) return;
        Slot sl = field_147002_h.field_75151_b.get(t);
        TourSpots.put(Tour.Spot.CHEST,
                field_147003_i + sl.field_75223_e, field_147009_r + sl.field_75221_f, 16, 16, Minecraft.func_71386_F());
    }
}
