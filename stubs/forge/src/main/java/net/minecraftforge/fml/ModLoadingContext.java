// Stand-in for Forge 47's net.minecraftforge.fml.ModLoadingContext: the mod being constructed, and what it registers.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ThreadLocal<ModLoadingContext> CONTEXT = ThreadLocal.withInitial(ModLoadingContext::new);

    private ModContainer active;

    private ModLoadingContext() {}

    public static ModLoadingContext get() { return CONTEXT.get(); }

    /** The mod being constructed. */
    public ModContainer getActiveContainer() { return active; }

    /** Sets the mod being constructed (plain name: the loader calls it around the mod's constructor). */
    public void setActiveContainer(ModContainer mod) { active = mod; }

    /** Registers a config of the active mod; the loader loads it from the config folder. */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) { active.addConfig(new ModConfig(type, spec, active)); }

    /** Registers what the active mod offers at an extension point (such as its settings screen). */
    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) { active.registerExtensionPoint(point, extension); }
}
