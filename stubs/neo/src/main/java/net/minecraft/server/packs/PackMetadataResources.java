// Stand-in for net.minecraft.server.packs.PackMetadataResources: the files at a pack's root (its logo, its metadata).
package net.minecraft.server.packs;

import java.io.InputStream;

import net.minecraft.server.packs.resources.IoSupplier;

public interface PackMetadataResources extends AutoCloseable {
    /** The root file at the path, or null when there is none. */
    IoSupplier<InputStream> getRootResource(String... path);

    @Override void close();
}
