// Stand-in for net.neoforged.neoforge.resource.ResourcePackLoader: each loaded mod's resources as a pack.
package net.neoforged.neoforge.resource;

import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

import net.minecraft.server.packs.PackMetadataResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.IoSupplier;
import net.neoforged.fml.ModList;

public final class ResourcePackLoader {
    private ResourcePackLoader() {}

    /** A loaded mod's pack; its root files are read from the class path the mods share. */
    public static Optional<Pack.ResourcesSupplier> getPackFor(String modId) {
        if (!ModList.get().isLoaded(modId)) return Optional.empty();
        return Optional.of(location -> new PackMetadataResources() {
            @Override public IoSupplier<InputStream> getRootResource(String... path) {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                URL url = (cl != null ? cl : ResourcePackLoader.class.getClassLoader()).getResource(String.join("/", path));
                return url == null ? null : url::openStream;
            }

            @Override public void close() {}
        });
    }
}
