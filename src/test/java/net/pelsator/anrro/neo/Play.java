/*
 * Starts the game in the same JVM on a given game folder, feeds it text commands and returns what
 * those commands printed. The constructor builds the launch arguments, and toured can write
 * tutorial state into the config folder beforehand. The game is launched on the first run call and
 * reused by every later call. run switches the thread's context class loader to the game's own
 * while commands execute, and field reads statics through that same loader.
 */
package net.pelsator.anrro.neo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import stubs.host.Commands;

/** The game started in-process on a game folder, as the README's command starts it, and fed commands. */
final class Play {
    /** Over the Piston's and the Furnace's buttons of the inventory's book, and on their goggles. */
    static final String PISTON = "76 130", PISTON_GOGGLE = "83 121", FURNACE = "76 105", FURNACE_GOGGLE = "83 96";
    /** The goggle of the first recipe on JEI's recipes screen. */
    static final String JEI_GOGGLE = "275 58";
    /** Enough ticks for the world's recipes to settle and the trees to be read. */
    static final String SETTLE = "tick 70";

    final File config;
    private final String[] args;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Commands.Game game;

    Play(File dir, String... more) {
        config = new File(dir, "config");
        // --gameDir always comes first, then the extra arguments in order, so new Play(dir, "--x")
        // gives [--gameDir, dir, --x].
        List<String> a = new ArrayList<>(List.of("--gameDir", dir.getPath()));
        a.addAll(List.of(more));
        args = a.toArray(String[]::new);
    }

    /** With the tour done on an earlier start, so it keeps out of the way. */
    Play toured() throws IOException {
        NeoTree t = new NeoTree();
        t.putBoolean("done", true);
        NeoTree.write(t, file("anrro_tutorial.dat"));
        return this;
    }

    File file(String name) {
        return new File(config, name);
    }

    String text(String name) throws IOException {
        return Files.readString(file(name).toPath());
    }

    /** Runs the commands, the game started on the first; what the dumps among them printed. */
    String run(String... lines) throws IOException {
        Thread t = Thread.currentThread();
        ClassLoader before = t.getContextClassLoader();
        try {
            // Launched only once, so game state carries over from one run call to the next.
            if (game == null) game = Main.launch(args, new PrintStream(out, true, StandardCharsets.UTF_8));
            t.setContextClassLoader(game.getClass().getClassLoader());
            // Cleared after any launch and before the commands, so the result holds neither the
            // launch output nor text from earlier calls.
            out.reset();
            for (String l : lines) Commands.run(l, game);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            // Restored even when a command throws, so the test thread does not keep the game's
            // loader.
            t.setContextClassLoader(before);
        }
    }

    /** A static field of a class of the running game. */
    Object field(String cls, String name) throws ReflectiveOperationException {
        // Needs run to have been called at least once, since game is null until then.
        var f = Class.forName(cls, true, game.getClass().getClassLoader()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
