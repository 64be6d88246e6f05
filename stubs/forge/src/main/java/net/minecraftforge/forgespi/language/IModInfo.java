// Stand-in for Forge 47's net.minecraftforge.forgespi.language.IModInfo: a mod's metadata from its mods.toml.
package net.minecraftforge.forgespi.language;

import java.util.Optional;

public class IModInfo {
    private final String modId, version, displayName, logoFile;

    public IModInfo(String modId, String version, String displayName, String logoFile) {
        this.modId = modId;
        this.version = version;
        this.displayName = displayName;
        this.logoFile = logoFile;
    }

    public String getModId() { return modId; }

    public String getVersion() { return version; }

    public String getDisplayName() { return displayName; }

    /** The logo's path inside the mod, if it names one. */
    public Optional<String> getLogoFile() { return Optional.ofNullable(logoFile); }
}
