// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.Resource: one resource of a pack.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class Resource {
    private final URL url;

    Resource(URL url) { this.url = url; }

    /** Opens its bytes. */
    public InputStream m_215507_() throws IOException { return url.openStream(); }
}
