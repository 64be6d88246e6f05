/*
 * Shows a practice chest screen whose 27 chest slots and 9 hotbar slots mirror a ChestDemo, using
 * a vanilla three-row chest menu and an Inventory of its own. Construction gives the demo the
 * chest slot positions and a text-width function, then copies its items in. Later demo changes
 * appear only when sync is called again, and sync does nothing while the demo's version is
 * unchanged. Slot clicks go to NeoTour instead of moving items. Each render draws the demo's
 * frames and labels over the items and reports the target slot's screen rectangle to TourSpots.
 */
package net.pelsator.anrro.neo;

import com.mojang.blaze3d.platform.InputConstants;

import net.pelsator.anrro.guided.CardDraw;
import net.pelsator.anrro.guided.TakeSplit;
import net.pelsator.anrro.tour.ChestDemo;
import net.pelsator.anrro.tour.Tour;
import net.pelsator.anrro.tour.TourSpots;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** mock chest built on the real 27-slot vanilla menu, filled from a {@link ChestDemo} */
final class NeoPracticeChest extends ContainerScreen {
    private final ChestDemo demo;
    private final SimpleContainer chest;
    private final Inventory inventory;
    /**
     * Demo version last copied into the slots by sync.
     */
    private int shown = -1;
    /**
     * Most recent non-negative target, kept so the tour cue stays put after the demo's target
     * turns negative; -1 means none seen yet.
     */
    private int last = -1;

    static NeoPracticeChest of(ChestDemo demo) {
        var mc = Minecraft.getInstance();
        var chest = new SimpleContainer(27);
        // A fresh Inventory, not the player's own, so the hotbar items that sync writes stay
        // inside this screen.
        var inv = new Inventory(mc.player);
        return new NeoPracticeChest(demo, ChestMenu.threeRows(-1, inv, chest), chest, inv);
    }

    private NeoPracticeChest(ChestDemo demo, ChestMenu menu, SimpleContainer chest, Inventory inv) {
        super(menu, inv, Component.translatable("container.chest"));
        this.demo = demo;
        this.chest = chest;
        this.inventory = inv;
        // The first 27 menu slots are the chest rows. Their menu-relative x/y go to the demo so
        // its marks share the coordinates that extractLabels draws in.
        var xs = new int[27];
        var ys = new int[27];
        for (var i = 0; i < 27; i++) {
            var slot = menu.slots.get(i);
            xs[i] = slot.x;
            ys[i] = slot.y;
        }
        demo.place(xs, ys, Minecraft.getInstance().font::width);
        sync();
    }

    /** mirror the demo's contents into the real slots whenever its version changes */
    void sync() {
        if (demo.version() == shown) return;
        shown = demo.version();
        // Chest slots come from key/count and hotbar slots 0-8 from barKey/barCount.
        for (var i = 0; i < 27; i++) this.chest.setItem(i, stack(demo.key(i), demo.count(i)));
        for (var i = 0; i < 9; i++) this.inventory.setItem(i, stack(demo.barKey(i), demo.barCount(i)));
    }

    private static ItemStack stack(Object key, long n) {
        // A key that is not an Item, or a count of zero or less, gives an empty slot; a count of 5
        // gives a five-item stack.
        return key instanceof Item item && n > 0 ? new ItemStack(item, (int) n) : ItemStack.EMPTY;
    }

    ChestDemo demo() { return demo; }

    /** every click just advances the tutorial; a click on no slot is swallowed without advancing it */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        var slot = getHoveredSlot();
        // Reports the slot's menu index, whether the button matches the PICK binding, and the
        // current time.
        if (slot != null) NeoTour.RUN.chestClick(slot.index,
                NeoGuide.PICK.isActiveAndMatches(InputConstants.Type.MOUSE.getOrCreate(event.button())), Util.getMillis());
        return true;
    }

    /** no moving items out of a practice chest */
    @Override
    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput type) {}

    @Override
    public void onClose() {
        if (this.minecraft != null) this.minecraft.gui.setScreen(null);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractLabels(graphics, mouseX, mouseY);
        var gfx = NeoGfx.INSTANCE.on(graphics);
        gfx.push();
        // A new stratum draws the outlines and labels over the slot items.
        graphics.nextStratum();
        for (var f : demo.marks().frames) {
            // Gold frames get bright gold, the rest dark brown.
            CardDraw.outline(gfx, f.x, f.y, f.w, f.h, f.gold ? 0xFFFFD700 : 0xFF6E5A24);
        }
        CardDraw.takeLabels(gfx, demo.marks().labels);
        gfx.pop();
    }

    /** cue the tour on the demo's target chest slot, holding the last target once it clears */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partial) {
        super.extractRenderState(graphics, mouseX, mouseY, partial);
        var target = this.demo.target();
        if (target >= 0) this.last = target;
        else target = this.last;
        // Skips the cue when no target was ever seen or the tour isn't asking for the chest spot.
        if (target < 0 || !TourSpots.wants(Tour.Spot.CHEST)) return;
        var slot = ((ChestMenu) this.menu).slots.get(target);
        // Slot x/y are relative to the container, so leftPos 100 plus slot.x 8 puts the 16x16 cue
        // at screen x 108.
        TourSpots.put(Tour.Spot.CHEST, this.leftPos + slot.x, this.topPos + slot.y, 16, 16, Util.getMillis());
    }
}
