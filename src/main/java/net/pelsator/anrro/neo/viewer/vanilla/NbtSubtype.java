/*
 * Builds a subtype key from the components a stack's patch sets, leaving out damage, name, lore,
 * enchantments, repair cost and unbreakable, so stacks that differ only in those share a key.
 */
package net.pelsator.anrro.neo.viewer.vanilla;

import java.util.Set;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;

public final class NbtSubtype {
    private NbtSubtype() {
    }

    private static final Set<DataComponentType<?>> IGNORED = Set.of(
            DataComponents.DAMAGE, DataComponents.CUSTOM_NAME, DataComponents.LORE,
            DataComponents.ENCHANTMENTS, DataComponents.REPAIR_COST, DataComponents.UNBREAKABLE);

    public static String of(ItemStack stack) {
        DataComponentPatch patch = stack.getComponentsPatch();
        if (patch.isEmpty()) return null;
        StringBuilder b = new StringBuilder();
        for (DataComponentType<?> t : patch.keySet()) {
            if (IGNORED.contains(t)) continue;
            b.append(t).append('=').append(patch.getPatch(t)).append(';');
        }
        // Null both for an unmodified stack and when every patched component is ignored; otherwise
        // each entry reads type=value; in the patch's key order.
        return b.length() == 0 ? null : b.toString();
    }
}
