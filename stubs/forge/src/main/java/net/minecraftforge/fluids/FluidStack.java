// Stand-in for Forge 47's net.minecraftforge.fluids.FluidStack: an amount of a fluid.
package net.minecraftforge.fluids;

import net.minecraft.world.level.material.Fluid;

public class FluidStack {
    private final Fluid fluid;
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    /**
     * A null fluid counts as empty in this stub; Forge checks for Fluids.EMPTY.
     */
    public boolean isEmpty() { return fluid == null || amount <= 0; }

    public Fluid getFluid() { return fluid; }
}
