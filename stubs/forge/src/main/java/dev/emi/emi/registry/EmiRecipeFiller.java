// Stand-in for EMI's dev.emi.emi.registry.EmiRecipeFiller: the recipe handlers of each kind of menu.
package dev.emi.emi.registry;

import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.inventory.MenuType;

public final class EmiRecipeFiller {
    private EmiRecipeFiller() {}

    /** Handlers by menu type. */
    public static final Map<MenuType<?>, List<EmiRecipeHandler<?>>> handlers = new ConcurrentHashMap<>();
}
