// Stand-in for net.minecraft.world.item.crafting.display.SlotDisplayContext: the context slot displays resolve in.
package net.minecraft.world.item.crafting.display;

import net.minecraft.util.context.ContextMap;
import net.minecraft.world.level.Level;

public final class SlotDisplayContext {
    private SlotDisplayContext() {}

    /** The registries are global here, so the level adds nothing to resolve against. */
    public static ContextMap fromLevel(Level level) {
        // The level is ignored and the map is empty in this stub; the game fills it with the
        // level's registries and fuel values.
        return new ContextMap();
    }
}
