// Stand-in for mezz.jei.api.IModPlugin: a mod's hooks into JEI.
package mezz.jei.api;

import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;

/**
 * Offers only these three hooks, unlike JEI's interface, which has many more empty registration
 * defaults.
 */
public interface IModPlugin {
    Identifier getPluginUid();

    default void registerAdvanced(IAdvancedRegistration registration) {
    }

    default void onRuntimeAvailable(IJeiRuntime runtime) {
    }

    default void onRuntimeUnavailable() {
    }
}
