// Stand-in for net.minecraft.server.packs.resources.IoSupplier: something opened on demand.
package net.minecraft.server.packs.resources;

import java.io.IOException;

public interface IoSupplier<T> {
    T get() throws IOException;
}
