/*
 * Registers with JEI under the id anrro:main and adds a recipe button factory. It also connects
 * JEI's runtime to the mod's static hooks: on availability it hands over the runtime, a
 * stack-to-uid function and a ready flag, and on unavailability it resets each one.
 */
package net.pelsator.anrro.neo;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;

@JeiPlugin
public final class NeoJeiPlugin implements IModPlugin {

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("anrro", "main");
    }

    @Override
    public void registerAdvanced(IAdvancedRegistration r) {
        r.addRecipeButtonFactory(NeoGoggle.RecipeButton::new);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime rt) {
        NeoRecipes.runtime(rt);
        NeoItems.subtype = s -> String.valueOf(rt.getJeiHelpers().getStackHelper().getUidForStack(s, UidContext.Ingredient));
        NeoBuilder.jeiReady(true);
        AnrRoNeo.LOG.info("[anrro] JEI runtime available");
    }

    @Override
    public void onRuntimeUnavailable() {
        NeoRecipes.runtime(null);
        // Swapped for a function returning null rather than set to null, so callers can keep
        // invoking subtype without a NullPointerException.
        NeoItems.subtype = s -> null;
        NeoBuilder.jeiReady(false);
    }
}
