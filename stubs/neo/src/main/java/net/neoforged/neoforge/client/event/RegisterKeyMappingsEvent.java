// Stand-in for net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent: mods add their key mappings and categories.
package net.neoforged.neoforge.client.event;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        KeyMapping[] all = Arrays.copyOf(options.keyMappings, options.keyMappings.length + 1);
        all[all.length - 1] = key;
        options.keyMappings = all;
    }

    public void registerCategory(KeyMapping.Category category) {
        if (options.keyCategories.contains(category))
            throw new IllegalArgumentException("Category " + category.id() + " is already registered");
        options.keyCategories.add(category);
    }
}
