package net.pelsator.anrro.client;

import java.util.HashSet;
import java.util.Set;

import net.pelsator.anrro.drill.RecipeBook;
import net.pelsator.anrro.drill.ScreenRule;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.client.gui.inventory.GuiContainerCreative;
import net.minecraft.client.gui.inventory.GuiInventory;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.Slot;
import net.minecraft.inventory.SlotCrafting;
import net.minecraft.item.ItemStack;

/**
 * What a container screen gets shown: the overlay decision and the recipe-book
 * lookups behind it.
 */
public final class ScreenLook {
    /**
     * Not final, so a different book can be assigned; by default it is the JEI index.
     */
    static RecipeBook<ItemStack, JeiShapes.Recipe> book = JeiShapes.INDEX;
    private ScreenLook() {
    }

    /** Machine categories the book finds for a block's container; empty unless
     *  the screen is a plain block's container. */
    public static Set<String> machine(GuiScreen gui, ItemStack block) {
        if (!ofABlock(gui)) {
            // Returns a new mutable set rather than a shared empty one.
            return new HashSet<String>();
        }
        // The cast holds because ofABlock has just proved this is a GuiContainer.
        return book.machine(((GuiContainer) gui).field_147002_h, block);
    }

    /** The categories the book lists this block as a catalyst of. */
    public static Set<String> catalyst(ItemStack block) {
        return book.catalystOf(block);
    }

    /** A recipe's fuel icon, as the book gives it. */
    public static Object fuel(JeiShapes.Recipe r) {
        return book.fuelIcon(r);
    }

    /** Whether a screen is a plain block's container. */
    public static boolean ofABlock(GuiScreen gui) {
        // The player's own inventory and the creative screen are not block containers.
        return gui instanceof GuiContainer
                && !(gui instanceof GuiInventory) && !(gui instanceof GuiContainerCreative);
    }

    /** Overlay decision for a screen: none outside containers or under a JEI
     *  card. The pure resolve lives in ScreenRule. */
    public static ScreenRule.Look overlay(GuiScreen gui) {
        if (!(gui instanceof GuiContainer)) {
            return ScreenRule.Look.NONE;
        }
        if (JeiGoggle.cardOver(gui)) {
            return ScreenRule.Look.NONE;
        }
        Container c = ((GuiContainer) gui).field_147002_h;
        // For the player's own screens, the crafting and transfer checks are skipped and passed as
        // false.
        boolean own = gui instanceof GuiInventory || gui instanceof GuiContainerCreative;
        return ScreenRule.overlay(true, own, !own && craftingSlot(c), !own && transfer(c),
                GuidedHud.storageStepShown());
    }

    /** Whether the container has a crafting result slot. */
    private static boolean craftingSlot(Container c) {
        // A null container has no crafting slot.
        if (c == null) {
            return false;
        }
        for (Slot s : c.field_75151_b) {
            if (s instanceof SlotCrafting) {
                return true;
            }
        }
        return false;
    }

    /** Does the book name any transfer into this container? */
    private static boolean transfer(Container c) {
        // A null container never has a transfer.
        return c != null && !book.transferInto(c).isEmpty();
    }
}
