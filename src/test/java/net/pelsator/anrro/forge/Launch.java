/*
 * Wraps one in-process game start for the tests: the constructor starts Main on a folder with the
 * named mods and sends everything the game prints into a buffer. run feeds input lines through
 * Commands and returns only what was printed meanwhile, and dump follows them with a "dump" line
 * to get the drawn frame. call and set reach static members through the game's own class loader,
 * and config and read find and load the saves under config.
 */
package net.pelsator.anrro.forge;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import stubs.host.Commands;

/** The Forge launcher started in-process on a game folder, fed input lines as a player types them. */
final class Launch {

    /** Goggles a piston on the recipe book of a crafting table, closes it and waits out the recipe load. */
    static final String[] PISTON = {"open recipes minecraft:piston", "tick", "mouse 70 75", "click 80 70", "tick",
            "close", "tick 70"};
    /** On the open piston tree: Iron Ingot's first recipe picked, which leaves nothing undecided. */
    static final String[] PICK = {"key UP", "key RIGHT", "key RIGHT", "key UP", "key ENTER"};

    final Path dir;
    /**
     * Shared by every run and reset at its start, so output from earlier runs is never returned
     * again.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Commands.Game game;

    /** A start on the folder with the other mods named (jei, emi). */
    Launch(Path dir, String... mods) throws Exception {
        this.dir = dir;
        // The PrintStream flushes automatically and uses UTF-8, matching the decode in run so that
        // characters such as × survive.
        game = Main.start(dir, List.of(mods), new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    /** A start on a folder where the tutorial was finished before, so the tour keeps out of the way. */
    static Launch toured(Path dir, String... mods) throws Exception {
        // Writes a tutorial save flagged "done" before starting; the config folder is created
        // first because dir may still be empty.
        CompoundTag done = new CompoundTag();
        done.m_128379_("done", true);
        Files.createDirectories(dir.resolve("config"));
        NbtIo.m_128944_(done, dir.resolve("config/anrro_tutorial.dat").toFile());
        return new Launch(dir, mods);
    }

    /** Runs the lines; what the game printed meanwhile. */
    String run(String... lines) {
        printed.reset();
        for (String l : lines) Commands.run(l, game);
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** What the frame after the lines drew. */
    String dump(String... lines) {
        run(lines);
        // "dump" runs on its own, so the returned text holds the frame alone and not what the
        // earlier lines printed.
        return run("dump");
    }

    /** A static method of the game or the mod, called as loaded in this game. */
    Object call(String cls, String method) throws ReflectiveOperationException {
        // Class.forName uses the game's loader and initialises the class; the same name loaded by
        // another loader would have its own separate statics.
        return Class.forName(cls, true, game.getClass().getClassLoader()).getMethod(method).invoke(null);
    }

    /** Sets a static field of the game or the mod, as loaded in this game. */
    void set(String cls, String field, Object value) throws ReflectiveOperationException {
        Class.forName(cls, true, game.getClass().getClassLoader()).getField(field).set(null, value);
    }

    Path config(String name) {
        // Saves and the TOML all live under dir/config.
        return dir.resolve("config").resolve(name);
    }

    CompoundTag read(String name) throws Exception {
        // Loads a save as a CompoundTag from the config folder.
        return NbtIo.m_128937_(config(name).toFile());
    }
}
