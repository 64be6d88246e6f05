// Stand-in for Forge 47's net.minecraftforge.resource.PathPackResources: the files of a mod's folder or jar.
package net.minecraftforge.resource;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.packs.resources.IoSupplier;

public class PathPackResources {
    private final Path root;

    public PathPackResources(Path root) { this.root = root; }

    /** Opens the file at the path under the root; null when there is none. */
    public IoSupplier<InputStream> m_8017_(String... path) {
        Path p = root;
        for (String s : path) p = p.resolve(s);
        Path file = p;
        return Files.isRegularFile(file) ? () -> Files.newInputStream(file) : null;
    }
}
