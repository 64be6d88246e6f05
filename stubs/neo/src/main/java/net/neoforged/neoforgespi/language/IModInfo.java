// Stand-in for net.neoforged.neoforgespi.language.IModInfo: one mod's metadata.
package net.neoforged.neoforgespi.language;

import java.util.Optional;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    String getVersion();

    Optional<String> getLogoFile();

    /** The mod's own table of the metadata file. */
    IConfigurable getConfig();

    IModFileInfo getOwningFile();
}
