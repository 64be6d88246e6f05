// Stand-in for net.neoforged.neoforgespi.language.IModFileInfo: a mod file's metadata (its mods.toml).
package net.neoforged.neoforgespi.language;

public interface IModFileInfo {
    IConfigurable getConfig();
}
