// Stand-in for net.minecraft.server.packs.repository.Pack: a resource pack and how it opens.
package net.minecraft.server.packs.repository;

import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackMetadataResources;

public final class Pack {
    private Pack() {}

    public interface ResourcesSupplier {
        PackMetadataResources openMetadata(PackLocationInfo location);
    }
}
