// Stand-in: the player at the keyboard and mouse: reads the launcher's input commands, one a line, and hands them to the game.
package stubs.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The input commands of the stand-in game's launcher. Blank lines and lines starting with # are
 * skipped; an unknown command or a bad argument prints one line to stderr and reading goes on.
 */
public final class Commands {

    /** What each launcher implements: one method per command, arguments parsed. */
    public interface Game {
        void tick(int n);

        /** Press and release. */
        void key(Key key);

        void hold(Key key);

        void release(Key key);

        /** GUI coordinates. */
        void mouse(double x, double y);

        /** Press and release a mouse button at GUI coordinates. */
        void click(double x, double y, boolean right);

        /** Press the left button at the first point, move to the second and let go there; a launcher without it says so. */
        default void drag(double x0, double y0, double x1, double y1) {
            System.err.println("? drag: not in this launcher");
        }

        void type(String text);

        void give(String item, int count);

        void look(String block);

        void use();

        void openInventory();

        void openSettings();

        void openRecipes(String item);

        /** The game's data reloaded, as /reload does: recipes again, and the recipe viewers with them; a launcher without it says so. */
        default void reload() {
            System.err.println("? reload: not in this launcher");
        }

        void close();

        void frame(File png);

        void dump();
    }

    /** A key by its neutral name (upper case, from {@link #GLFW}) with the modifiers held. */
    public record Key(String name, boolean shift, boolean ctrl, boolean alt) {
        /** The GLFW key code. */
        public int glfw() {
            return GLFW.get(name);
        }

        /** The GLFW modifier bits (shift 1, control 2, alt 4). */
        public int modifiers() {
            // GLFW also has modifier bits for super (8), caps lock (16) and num lock (32); a Key
            // has no flag for them, so they are never set here.
            return (shift ? 1 : 0) | (ctrl ? 2 : 0) | (alt ? 4 : 0);
        }

        /** "shift+ctrl+H" to a key; throws IllegalArgumentException for an unknown name or modifier. */
        public static Key parse(String text) {
            String[] parts = text.split("\\+", -1);
            boolean shift = false, ctrl = false, alt = false;
            for (int i = 0; i < parts.length - 1; i++) {
                switch (parts[i].toLowerCase(Locale.ROOT)) {
                    case "shift" -> shift = true;
                    case "ctrl", "control" -> ctrl = true;
                    case "alt" -> alt = true;
                    default -> throw new IllegalArgumentException("unknown modifier " + parts[i]);
                }
            }
            String name = parts[parts.length - 1].toUpperCase(Locale.ROOT);
            if (!GLFW.containsKey(name)) throw new IllegalArgumentException("unknown key " + name);
            return new Key(name, shift, ctrl, alt);
        }
    }

    /** Key names to GLFW key codes; the name is the neutral key, other launchers map it to their own codes. */
    public static final Map<String, Integer> GLFW;

    static {
        // The table holds only part of GLFW's keys: the super and menu keys, caps lock, the keypad
        // and F13 to F25 have no entry, so Key.parse rejects their names.
        Map<String, Integer> m = new LinkedHashMap<>();
        for (char c = 'A'; c <= 'Z'; c++) m.put(String.valueOf(c), (int) c);
        for (char c = '0'; c <= '9'; c++) m.put(String.valueOf(c), (int) c);
        m.put("SPACE", 32);
        m.put("APOSTROPHE", 39);
        m.put("COMMA", 44);
        m.put("MINUS", 45);
        m.put("PERIOD", 46);
        m.put("SLASH", 47);
        m.put("SEMICOLON", 59);
        m.put("EQUAL", 61);
        m.put("LEFT_BRACKET", 91);
        m.put("BACKSLASH", 92);
        m.put("RIGHT_BRACKET", 93);
        m.put("GRAVE_ACCENT", 96);
        m.put("ESCAPE", 256);
        m.put("ENTER", 257);
        m.put("TAB", 258);
        m.put("BACKSPACE", 259);
        m.put("INSERT", 260);
        m.put("DELETE", 261);
        m.put("RIGHT", 262);
        m.put("LEFT", 263);
        m.put("DOWN", 264);
        m.put("UP", 265);
        m.put("PAGE_UP", 266);
        m.put("PAGE_DOWN", 267);
        m.put("HOME", 268);
        m.put("END", 269);
        for (int i = 1; i <= 12; i++) m.put("F" + i, 289 + i);
        m.put("LEFT_SHIFT", 340);
        m.put("LEFT_CONTROL", 341);
        m.put("LEFT_ALT", 342);
        m.put("RIGHT_SHIFT", 344);
        m.put("RIGHT_CONTROL", 345);
        m.put("RIGHT_ALT", 346);
        GLFW = Collections.unmodifiableMap(m);
    }

    private Commands() {}

    /** Runs every line of the input, to its end. */
    public static void run(Reader in, Game game) throws IOException {
        BufferedReader r = new BufferedReader(in);
        for (String line; (line = r.readLine()) != null; ) run(line, game);
    }

    /** Runs one line. */
    public static void run(String line, Game game) {
        String s = line.strip();
        if (s.isEmpty() || s.startsWith("#")) return;
        Runnable command;
        try {
            command = parse(s, game);
        } catch (IllegalArgumentException e) {
            System.err.println("? " + s + ": " + e.getMessage());
            return;
        }
        command.run();
    }

    /** The command of a stripped line, its arguments checked; the game is called only when it runs. */
    private static Runnable parse(String s, Game game) {
        String[] a = s.split("\\s+");
        switch (a[0]) {
            case "tick": {
                int n = a.length > 1 ? count(arg(a, 1, 2)) : 1;
                return () -> game.tick(n);
            }
            case "key": {
                Key k = Key.parse(arg(a, 1, 2));
                return () -> game.key(k);
            }
            case "hold": {
                Key k = Key.parse(arg(a, 1, 2));
                return () -> game.hold(k);
            }
            case "release": {
                Key k = Key.parse(arg(a, 1, 2));
                return () -> game.release(k);
            }
            case "mouse": {
                double x = Double.parseDouble(arg(a, 1, 3)), y = Double.parseDouble(arg(a, 2, 3));
                return () -> game.mouse(x, y);
            }
            case "click": {
                double x = Double.parseDouble(arg(a, 1, 4)), y = Double.parseDouble(arg(a, 2, 4));
                if (a.length == 4 && !a[3].equals("right") && !a[3].equals("left"))
                    throw new IllegalArgumentException("left or right, not " + a[3]);
                boolean right = a.length == 4 && a[3].equals("right");
                return () -> game.click(x, y, right);
            }
            case "drag": {
                double[] p = new double[4];
                for (int i = 0; i < 4; i++) p[i] = Double.parseDouble(arg(a, i + 1, 5));
                return () -> game.drag(p[0], p[1], p[2], p[3]);
            }
            case "type": {
                String text = s.substring(4).strip();
                if (text.isEmpty()) throw new IllegalArgumentException("no text");
                return () -> game.type(text);
            }
            case "give": {
                String item = arg(a, 1, 3);
                int n = a.length > 2 ? count(a[2]) : 1;
                return () -> game.give(item, n);
            }
            case "look": {
                String block = arg(a, 1, 2);
                return () -> game.look(block);
            }
            case "use":
                arg(a, 0, 1);
                return game::use;
            case "open":
                switch (arg(a, 1, 3)) {
                    case "inventory":
                        arg(a, 1, 2);
                        return game::openInventory;
                    case "settings":
                        arg(a, 1, 2);
                        return game::openSettings;
                    case "recipes": {
                        String item = arg(a, 2, 3);
                        return () -> game.openRecipes(item);
                    }
                    default:
                        throw new IllegalArgumentException("open inventory, settings or recipes ITEM");
                }
            case "close":
                arg(a, 0, 1);
                return game::close;
            case "reload":
                arg(a, 0, 1);
                return game::reload;
            case "frame": {
                File png = new File(arg(a, 1, 2));
                return () -> game.frame(png);
            }
            case "dump":
                arg(a, 0, 1);
                return game::dump;
            default:
                throw new IllegalArgumentException("unknown command");
        }
    }

    /** a[i], once the line is checked to have at least i+1 and at most max words. */
    private static String arg(String[] a, int i, int max) {
        if (a.length <= i || a.length > max) throw new IllegalArgumentException("wrong number of arguments");
        return a[i];
    }

    private static int count(String n) {
        int v = Integer.parseInt(n);
        if (v < 1) throw new IllegalArgumentException("count must be 1 or more");
        return v;
    }
}
