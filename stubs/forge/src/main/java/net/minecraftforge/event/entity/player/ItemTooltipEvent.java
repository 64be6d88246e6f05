// Stand-in for Forge 47's net.minecraftforge.event.entity.player.ItemTooltipEvent: the lines of a stack's tooltip, open to additions.
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class ItemTooltipEvent extends Event {
    private final ItemStack stack;
    private final List<Component> lines;

    public ItemTooltipEvent(ItemStack stack, List<Component> lines) {
        this.stack = stack;
        this.lines = lines;
    }

    /** The stack the tooltip is for (the same object the slot holds). */
    public ItemStack getItemStack() { return stack; }

    /** The lines; listeners add to them. */
    public List<Component> getToolTip() { return lines; }
}
