// Stand-in for net.neoforged.fml.config.ModConfig: a mod's config file, read through its spec.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    private final ModConfigSpec spec;

    /** Opens the TOML file in the config folder (made when missing) and hands it to the spec, which corrects and saves it. */
    public ModConfig(Type type, ModConfigSpec spec, ModContainer container, String fileName) {
        this.spec = spec;
        Path file = FMLPaths.CONFIGDIR.get().resolve(fileName);
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create the config folder " + file.getParent(), e);
        }
        // The file is read once: this stub never rereads it, while NeoForge rereads a changed
        // config file and fires a reloading event.
        CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).sync()
                .preserveInsertionOrder().build();
        config.load();
        spec.acceptConfig(config);
    }

    public ModConfigSpec getSpec() { return spec; }

    public enum Type {
        /**
         * NeoForge also has COMMON and SERVER here.
         */
        CLIENT;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }
}
