// Stand-in for net.minecraft.client.main.Main: the game's start, with the part of the mod loader that finds and loads the mods.
package net.minecraft.client.main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import stubs.host.Commands;
import stubs.host.MixinLoader;

/**
 * Starts the game: {@code --gameDir DIR} (config/ under it) and {@code --mods jei} (the other mods
 * present). It finds each mod file on the class path by its META-INF/neoforge.mods.toml, the
 * {@code @Mod} classes in it (and the {@code @JeiPlugin} classes when JEI is present), loads the game
 * and the mods through a class loader that applies the accessor mixins of the mods' mixins configs,
 * then runs {@link Client} inside it on the player's input, one command a line.
 */
public final class Main {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String JEI_PLUGIN = "Lmezz/jei/api/JeiPlugin;";

    private Main() {}

    public static void main(String[] args) throws IOException {
        Commands.Game game = launch(args, System.out);
        Commands.run(new InputStreamReader(System.in, StandardCharsets.UTF_8), game);
    }

    /** Runs every command of the input on a game started with these options. */
    public static void run(String[] args, Reader in, PrintStream out) throws IOException {
        Commands.run(in, launch(args, out));
    }

    /** Starts the game with these options; its {@code dump} prints to out. */
    public static Commands.Game launch(String[] args, PrintStream out) throws IOException {
        // With no --gameDir the game folder is run/neo, where the game's own launcher defaults to
        // the working folder.
        Path gameDir = Path.of("run/neo");
        Set<String> others = new LinkedHashSet<>();
        for (int i = 0; i < args.length; i++) {
            if (i + 1 >= args.length) throw new IllegalArgumentException("no value for " + args[i]);
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--mods" -> {
                    for (String m : args[++i].split(",")) if (!m.isBlank()) others.add(m.strip());
                }
                // An option this stub does not know, or one given last with no value, throws; the
                // game's launcher lets unknown options through and has options that take no value.
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        // The class path this launcher was started on: its loader's, or the JVM's.
        List<URL> path = new ArrayList<>();
        if (Main.class.getClassLoader() instanceof URLClassLoader own) path.addAll(List.of(own.getURLs()));
        else for (String p : System.getProperty("java.class.path").split(File.pathSeparator))
            if (!p.isEmpty()) path.add(new File(p).toURI().toURL());
        // The event bus logs through log4j's API: its own simple logger, as no log4j backend is present.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Set<String> loaded = new LinkedHashSet<>(List.of("minecraft", "neoforge"));
        loaded.addAll(others);
        MixinLoader loader = new MixinLoader(path.toArray(URL[]::new), Main.class.getClassLoader(), List.of(),
                loaded::contains);
        List<URL> tomls = Collections.list(loader.findResources(MODS_TOML));
        List<String> mixins = new ArrayList<>(), mods = new ArrayList<>(), plugins = new ArrayList<>();
        for (URL toml : tomls) {
            Config c;
            try (InputStream in = toml.openStream()) {
                c = TomlFormat.instance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
            for (Config m : c.<List<Config>>getOrElse("mods", List.of())) loaded.add(m.get("modId"));
            for (Config m : c.<List<Config>>getOrElse("mixins", List.of())) mixins.add(m.get("config"));
            for (String cls : classes(toml)) {
                String a = annotation(loader, cls);
                if (MOD.equals(a)) mods.add(cls);
                if (JEI_PLUGIN.equals(a) && loaded.contains("jei")) plugins.add(cls);
            }
        }
        for (String m : mixins) loader.config(m);
        Thread.currentThread().setContextClassLoader(loader);
        try {
            return (Commands.Game) Class.forName("net.minecraft.client.main.Client", true, loader)
                    .getConstructor(Path.class, List.class, List.class, List.class, List.class, PrintStream.class)
                    .newInstance(gameDir, List.copyOf(loaded), tomls, mods, plugins, out);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("the game did not start", e.getCause() != null ? e.getCause() : e);
        }
    }

    /** The class names in the mod file whose metadata is at this URL (a folder or a jar). */
    private static List<String> classes(URL toml) throws IOException {
        List<String> out = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = new JarFile(((JarURLConnection) toml.openConnection()).getJarFileURL().getPath())) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    String n = e.nextElement().getName();
                    if (n.endsWith(".class")) out.add(n.substring(0, n.length() - 6).replace('/', '.'));
                }
            }
            return out;
        }
        Path root;
        try {
            root = Path.of(toml.toURI()).getParent().getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(f -> f.toString().endsWith(".class")).forEach(f -> {
                String n = root.relativize(f).toString().replace(File.separatorChar, '.');
                out.add(n.substring(0, n.length() - 6));
            });
        }
        return out;
    }

    /** The first of the two annotations looked for on the class, read from its class file; null when neither. */
    private static String annotation(ClassLoader loader, String cls) throws IOException {
        String[] found = {null};
        try (InputStream in = loader.getResourceAsStream(cls.replace('.', '/') + ".class")) {
            if (in == null) return null;
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    if (found[0] == null && (desc.equals(MOD) || desc.equals(JEI_PLUGIN))) found[0] = desc;
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        }
        return found[0];
    }
}
