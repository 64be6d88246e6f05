/*
 * Plugs this mod into JEI under the id anrro:main. It registers JeiRecipeButton as the factory for
 * recipe buttons, so JEI creates one per recipe layout. It hands JEI's runtime to JeiViewer when
 * it becomes available and null when it goes away.
 */
package net.pelsator.anrro.forge.viewer.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.pelsator.anrro.forge.AnrRoForge;
import net.minecraft.resources.ResourceLocation;

/** Found and loaded by JEI through its plugin annotation. */
@mezz.jei.api.JeiPlugin
public final class JeiPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        return new ResourceLocation("anrro", "main");
    }

    @Override
    public void registerAdvanced(IAdvancedRegistration r) {
        r.addRecipeButtonFactory(JeiRecipeButton::new);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime rt) {
        JeiViewer.runtime(rt);
        AnrRoForge.LOG.info("[anrro] JEI runtime available");
    }

    @Override
    public void onRuntimeUnavailable() {
        JeiViewer.runtime(null);
    }
}
