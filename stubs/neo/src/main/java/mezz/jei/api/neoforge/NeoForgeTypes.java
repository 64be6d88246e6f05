// Stand-in for mezz.jei.api.neoforge.NeoForgeTypes: the fluid ingredient type.
package mezz.jei.api.neoforge;

import mezz.jei.api.ingredients.IIngredientType;

import net.neoforged.neoforge.fluids.FluidStack;

public final class NeoForgeTypes {
    private NeoForgeTypes() {}

    public static final IIngredientType<FluidStack> FLUID_STACK = () -> FluidStack.class;
}
