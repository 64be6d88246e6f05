// Stand-in for Forge 47's net.minecraftforge.fml.config.ModConfig: a mod's config spec and the toml file it lives in.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModContainer;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final ModContainer mod;

    public ModConfig(Type type, ForgeConfigSpec spec, ModContainer mod) {
        this.type = type;
        this.spec = spec;
        this.mod = mod;
    }

    public Type getType() { return type; }

    public ForgeConfigSpec getSpec() { return spec; }

    /** MODID-TYPE.toml. */
    public String getFileName() { return mod.getModId() + "-" + type.name().toLowerCase() + ".toml"; }

    /** Opens the file in the folder (made when missing), puts defaults where values are missing or bad, and saves it (plain name: the loader calls it). */
    public void load(Path dir) throws IOException {
        Files.createDirectories(dir);
        CommentedFileConfig file = CommentedFileConfig.builder(dir.resolve(getFileName()), TomlFormat.instance()).sync().preserveInsertionOrder().build();
        // Read once here; Forge also watches the file and reloads it when it changes.
        file.load();
        spec.accept(file);
    }
}
