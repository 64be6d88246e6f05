// Stand-in for mezz.jei.api.helpers.IStackHelper: item identity as JEI sees it.
package mezz.jei.api.helpers;

import mezz.jei.api.ingredients.subtypes.UidContext;

import net.minecraft.world.item.ItemStack;

public interface IStackHelper {
    Object getUidForStack(ItemStack stack, UidContext context);
}
