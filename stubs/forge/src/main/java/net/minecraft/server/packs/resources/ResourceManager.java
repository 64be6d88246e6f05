// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.ResourceManager: assets found on the class path.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    public ResourceManager() {}

    /** The resource assets/NAMESPACE/PATH, if any pack has it. */
    public Optional<Resource> m_213713_(ResourceLocation id) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) cl = ResourceManager.class.getClassLoader();
        // Reads only assets/ on the class path; Minecraft's looks through the loaded packs.
        URL url = cl.getResource("assets/" + id.m_135827_() + "/" + id.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    }
}
