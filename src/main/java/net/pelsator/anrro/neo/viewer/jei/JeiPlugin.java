package net.pelsator.anrro.neo.viewer.jei;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.pelsator.anrro.neo.AnrRoNeo;
import net.minecraft.resources.Identifier;

/**
 * JEI plugin entry. Hands the {@link IJeiRuntime} to the viewer and registers {@link JeiRecipeButton} as a
 * recipe button factory.
 */
@mezz.jei.api.JeiPlugin
public final class JeiPlugin implements IModPlugin {

    /**
     * JEI identifies the plugin by this id, so it must stay stable.
     */
    @Override
    public Identifier getPluginUid() { return Identifier.fromNamespaceAndPath("anrro", "main"); }

    @Override
    public void registerAdvanced(IAdvancedRegistration r) {
        r.addRecipeButtonFactory(JeiRecipeButton::new);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime rt) {
        // Hands JEI's runtime to the viewer so it can start answering queries.
        JeiViewer.runtime(rt);
        AnrRoNeo.LOG.info("[anrro] JEI runtime available");
    }

    /**
     * Passes null so the viewer drops the runtime once JEI withdraws it.
     */
    @Override
    public void onRuntimeUnavailable() { JeiViewer.runtime(null); }
}
