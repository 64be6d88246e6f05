// Stand-in for JEI's mezz.jei.api.helpers.IStackHelper: a stack's subtype uid.
package mezz.jei.api.helpers;

import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.world.item.ItemStack;

public interface IStackHelper {
    String getUidForStack(ItemStack stack, UidContext context);
}
