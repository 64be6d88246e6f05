// Stand-in for net.neoforged.neoforge.fluids.FluidStack: an amount of a fluid.
package net.neoforged.neoforge.fluids;

import net.minecraft.world.level.material.Fluid;

public class FluidStack {
    private final Fluid fluid;
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    /**
     * NeoForge treats its empty fluid as empty, rather than a null one; this stub has no empty
     * fluid.
     */
    public boolean isEmpty() { return fluid == null || amount <= 0; }

    public Fluid getFluid() { return fluid; }
}
