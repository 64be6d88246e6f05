// Stand-in for JEI's start-up: its plugins found by their annotation, registered, and handed the runtime.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.library.runtime.JeiRuntime;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;

final class Jei {
    private final List<IModPlugin> plugins = new ArrayList<>();
    private final JeiRuntime.Registration registration = new JeiRuntime.Registration();
    private JeiRuntime runtime;

    /** Each plugin made and its advanced registration run. */
    Jei(List<String> classes, ClassLoader loader) throws Exception {
        for (String c : classes)
            plugins.add((IModPlugin) Class.forName(c, true, loader).getDeclaredConstructor().newInstance());
        // Only the advanced registration is run here; JEI also calls each plugin's other register
        // methods, such as registerRecipes, before the runtime is handed over.
        for (IModPlugin p : plugins) p.registerAdvanced(registration);
    }

    /** The runtime over the world's recipes, handed to each plugin. */
    void start(RecipeManager recipes) {
        runtime = new JeiRuntime(recipes, registration);
        for (IModPlugin p : plugins) p.onRuntimeAvailable(runtime);
    }

    /** JEI's recipes screen for what makes the stack. */
    void show(ItemStack stack) {
        runtime.showOutput(stack);
    }
}
