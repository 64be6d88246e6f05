// Stand-in for JEI's mezz.jei.api.IModPlugin: what JEI calls on a mod's plugin.
package mezz.jei.api;

import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

/**
 * JEI's interface also has registerRecipes, registerCategories and more.
 */
public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerAdvanced(IAdvancedRegistration registration) {}

    default void onRuntimeAvailable(IJeiRuntime runtime) {}

    default void onRuntimeUnavailable() {}
}
