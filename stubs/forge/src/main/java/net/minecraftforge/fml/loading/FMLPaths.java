// Stand-in for Forge 47's net.minecraftforge.fml.loading.FMLPaths: the game's folders.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private static volatile Path gameDir = Paths.get(".").toAbsolutePath().normalize();

    private final String relative;

    FMLPaths(String relative) { this.relative = relative; }

    /** Sets the game folder the others are under (plain name: the launcher calls it). */
    public static void setGameDir(Path dir) { gameDir = dir.toAbsolutePath().normalize(); }

    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }
}
