// Stand-in for net.minecraft.core.registries.BuiltInRegistries: the game's registries.
package net.minecraft.core.registries;

import java.lang.invoke.MethodHandles;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Holds only three registries, while the real class holds many more, filled by Bootstrap.bootStrap
 * rather than on first touch.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}

    public static final Registry<Item> ITEM = new Registry<>(Identifier.fromNamespaceAndPath("minecraft", "item"));
    public static final Registry<RecipeType<?>> RECIPE_TYPE =
            new Registry<>(Identifier.fromNamespaceAndPath("minecraft", "recipe_type"));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            new Registry<>(Identifier.fromNamespaceAndPath("minecraft", "data_component_type"));

    // Bootstrap: whichever is touched first, the built-in values are registered before any lookup.
    static {
        try {
            for (Class<?> c : new Class<?>[] {Items.class, RecipeType.class, DataComponents.class})
                MethodHandles.lookup().ensureInitialized(c);
        } catch (IllegalAccessException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
