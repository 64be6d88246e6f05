// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: a menu's slots drawn as a panel, clicked through the game mode.
package net.minecraft.client.gui.screens.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
    }

    @Override protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public T getMenu() { return menu; }

    public int getLeftPos() { return leftPos; }

    public int getTopPos() { return topPos; }

    /** The slot under the mouse at the last frame. */
    public Slot getHoveredSlot() { return hoveredSlot; }

    private Slot slotAt(double mx, double my) {
        for (Slot s : menu.slots)
            if (mx >= leftPos + s.x - 1 && my >= topPos + s.y - 1 && mx < leftPos + s.x + 17 && my < topPos + s.y + 17)
                return s;
        return null;
    }

    /**
     * The panel, then the Background event; the widgets; the slots, their items and the labels; the
     * Foreground event; the held stack, and the hovered stack's tooltip after ItemTooltipEvent.
     */
    @Override public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Background(this, g, mouseX, mouseY, partialTick));
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        hoveredSlot = slotAt(mouseX, mouseY);
        g.pose().pushMatrix();
        g.pose().translate(leftPos, topPos);
        for (Slot s : menu.slots) {
            g.fill(s.x - 1, s.y - 1, s.x + 17, s.y + 17, 0xFF8B8B8B);
            g.item(s.getItem(), s.x, s.y);
            g.itemDecorations(font, s.getItem(), s.x, s.y);
            if (s == hoveredSlot) g.fill(s.x, s.y, s.x + 16, s.y + 16, 0x80FFFFFF);
        }
        extractLabels(g, mouseX, mouseY);
        g.pose().popMatrix();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Foreground(this, g, mouseX, mouseY, partialTick));
        ItemStack carried = menu.getCarried();
        g.item(carried, mouseX - 8, mouseY - 8);
        g.itemDecorations(font, carried, mouseX - 8, mouseY - 8);
        if (carried.isEmpty() && hoveredSlot != null && !hoveredSlot.getItem().isEmpty()) {
            ItemStack stack = hoveredSlot.getItem();
            // The tooltip starts from the hover name alone in this stub, unlike the game, which
            // starts from the stack's full tooltip lines.
            List<Component> lines = new ArrayList<>(List.of(stack.getHoverName()));
            NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, lines));
            g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }

    /** The title and the inventory's label, from the panel's corner. */
    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        g.text(font, title.getString(), 8, 6, 0xFF404040, false);
        g.text(font, playerInventoryTitle.getString(), 8, imageHeight - 94, 0xFF404040, false);
    }

    /** A click on a slot goes to the menu: left is button 0, right button 1. */
    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        if (super.mouseClicked(event, doubled)) return true;
        Slot s = slotAt(event.x(), event.y());
        // Only a plain pickup on a slot reaches the menu in this stub, unlike the game, which also
        // handles shift-click quick moves, drag spreading, double-click collecting and dropping by
        // clicking outside the panel.
        if (s == null || event.button() != 1 && event.button() != 3) return false;
        slotClicked(s, s.index, event.button() == 1 ? 0 : 1, ContainerInput.PICKUP);
        return true;
    }

    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        minecraft.gameMode.handleContainerInput(menu.containerId, slotId, button, input, minecraft.player);
    }
}
