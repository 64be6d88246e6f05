// Stand-in for the loader's reading of a mod file's metadata (neoforge.mods.toml) into the mods it holds.
package net.minecraft.client.main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.neoforgespi.language.IConfigurable;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

final class ModFile implements IModFileInfo {
    private final IConfigurable config;
    final List<IModInfo> mods = new ArrayList<>();

    /** A mod file read from its metadata. */
    ModFile(URL toml) throws IOException {
        Config c;
        try (InputStream in = toml.openStream()) {
            c = TomlFormat.instance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        config = table(c);
        for (Config m : c.<List<Config>>getOrElse("mods", List.of())) mods.add(new Info(table(m), this));
    }

    /** A mod that ships no metadata here (the game, the loader, the other mods named at the start). */
    ModFile(String modId, String displayName, String version) {
        Config c = Config.inMemory();
        c.set("modId", modId);
        c.set("displayName", displayName);
        c.set("version", version);
        config = table(Config.inMemory());
        mods.add(new Info(table(c), this));
    }

    @Override public IConfigurable getConfig() { return config; }

    private static IConfigurable table(Config c) {
        return new IConfigurable() {
            @Override public <T> Optional<T> getConfigElement(String... key) {
                return Optional.ofNullable(c.<T>get(List.of(key)));
            }
        };
    }

    private record Info(IConfigurable config, IModFileInfo file) implements IModInfo {
        private String value(String key, String def) {
            return config.<String>getConfigElement(key).orElse(def);
        }

        /**
         * A mod entry with no modId gives null here, where NeoForge rejects such a mod file while
         * reading its metadata.
         */
        @Override public String getModId() { return value("modId", null); }

        @Override public String getDisplayName() { return value("displayName", getModId()); }

        @Override public String getVersion() { return value("version", "1"); }

        @Override public Optional<String> getLogoFile() { return config.getConfigElement("logoFile"); }

        @Override public IConfigurable getConfig() { return config; }

        @Override public IModFileInfo getOwningFile() { return file; }
    }
}
