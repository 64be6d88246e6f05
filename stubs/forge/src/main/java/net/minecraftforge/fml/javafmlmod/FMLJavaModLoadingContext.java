// Stand-in for Forge 47's net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: the constructed mod's own event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;

public final class FMLJavaModLoadingContext {
    private final ModContainer mod;

    private FMLJavaModLoadingContext(ModContainer mod) { this.mod = mod; }

    /** The context of the mod being constructed. */
    public static FMLJavaModLoadingContext get() { return new FMLJavaModLoadingContext(ModLoadingContext.get().getActiveContainer()); }

    public IEventBus getModEventBus() { return mod.bus(); }
}
