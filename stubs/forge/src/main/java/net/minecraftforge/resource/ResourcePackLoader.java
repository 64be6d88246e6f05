// Stand-in for Forge 47's net.minecraftforge.resource.ResourcePackLoader: each mod's files as a pack.
package net.minecraftforge.resource;

import java.util.Optional;

import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;

public final class ResourcePackLoader {
    private ResourcePackLoader() {}

    /** The pack of the mod's files, when it is loaded and has any. */
    public static Optional<PathPackResources> getPackFor(String modId) {
        return ModList.get().getModContainerById(modId).map(ModContainer::root).map(PathPackResources::new);
    }
}
