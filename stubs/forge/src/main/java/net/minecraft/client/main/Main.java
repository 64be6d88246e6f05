// Stand-in for Minecraft 1.20.1's net.minecraft.client.main.Main with Forge's mod loading: finds the mods, loads the game and them, and hands it the player's input.
package net.minecraft.client.main;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

import stubs.host.Commands;
import stubs.host.MixinLoader;

/**
 * {@code java net.minecraft.client.main.Main [--gameDir DIR] [--mods jei,emi]}: reads the player's
 * input from standard input, one command a line (stubs.host.Commands), to its end.
 *
 * <p>A mod is a class-path root with a META-INF/mods.toml; its {@code @Mod} class (and its JEI
 * plugins, {@code @JeiPlugin}) are found by their annotations, and its mixin configs (the jar manifest's MixinConfigs, else the *.mixins.json at its
 * root) are applied by the class loader the game and the mods load through. A config that is not
 * required applies only when the classes it targets are there: those of the stand-in mods JEI and
 * EMI are there only when {@code --mods} names them.
 */
public final class Main {
    private Main() {}

    /** The stand-in mods that have no mods.toml of their own, by the package of their classes. */
    private static final Map<String, String> PACKAGES = Map.of("jei", "mezz.jei.", "emi", "dev.emi.");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String JEI_PLUGIN = "Lmezz/jei/api/JeiPlugin;";

    /**
     * Any argument other than --gameDir or --mods stops the program with status 2, and each option
     * must have a value after it; the game's own Main ignores options it does not recognize.
     */
    public static void main(String[] args) throws Exception {
        Path dir = Paths.get(".");
        List<String> mods = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            if (args[i].equals("--gameDir") && value != null) dir = Paths.get(value);
            else if (args[i].equals("--mods") && value != null) {
                for (String m : value.split(",")) if (!m.isBlank()) mods.add(m.strip());
            } else {
                System.err.println("usage: Main [--gameDir DIR] [--mods jei,emi]");
                System.exit(2);
            }
            i++;
        }
        Commands.Game game = start(dir, mods, System.out);
        Commands.run(new InputStreamReader(System.in, StandardCharsets.UTF_8), game);
        System.exit(0);
    }

    /**
     * Starts the game on the folder with the mods found on the class path and the stand-in mods
     * named, each start through a class loader of its own; returns the game the commands go to,
     * which prints what it reports to out.
     */
    public static Commands.Game start(Path gameDir, Collection<String> mods, PrintStream out) throws Exception {
        URL[] cp = classPath();
        ClassLoader parent = Main.class.getClassLoader();
        Set<String> loaded = new LinkedHashSet<>(List.of("minecraft", "forge"));
        MixinLoader loader = new MixinLoader(cp, parent, List.of(), loaded::contains);
        List<Map<String, String>> found = new ArrayList<>();
        List<Path> roots = new ArrayList<>();
        // The loader lists its parent's copy of each resource too: each file once.
        Map<String, URL> tomls = new LinkedHashMap<>();
        for (URL u : java.util.Collections.list(loader.getResources("META-INF/mods.toml"))) tomls.putIfAbsent(u.toString(), u);
        for (URL toml : tomls.values()) {
            Path root = root(toml);
            roots.add(root);
            for (Map<String, String> mod : mods(toml, root)) {
                found.add(mod);
                loaded.add(mod.get("modId"));
            }
        }
        loaded.addAll(mods);
        for (Path root : roots) {
            for (String config : mixinConfigs(root)) {
                if (required(root.resolve(config)) || present(cp, parent, config, loaded)) loader.config(config);
            }
        }
        // The game starts with its class loader as the thread's, as the game's code finds it there.
        Thread thread = Thread.currentThread();
        ClassLoader was = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        // The event bus logs through log4j's API: its simple logger, as no log4j is installed.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        try {
            Class<?> client = loader.loadClass(Main.class.getPackageName() + ".Client");
            return (Commands.Game) client.getConstructor(Path.class, Collection.class, List.class, PrintStream.class)
                    .newInstance(gameDir, List.copyOf(mods), found, out);
        } finally {
            thread.setContextClassLoader(was);
        }
    }

    /** The class path the launcher was started with; a manifest-only jar's Class-Path is followed by the loader. */
    private static URL[] classPath() throws IOException {
        List<URL> urls = new ArrayList<>();
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!p.isEmpty()) urls.add(Paths.get(p).toAbsolutePath().toUri().toURL());
        }
        return urls.toArray(URL[]::new);
    }

    /** The folder or jar a mods.toml sits in. */
    private static Path root(URL toml) throws Exception {
        URI uri = toml.toURI();
        if (!uri.getScheme().equals("jar")) return Paths.get(uri).getParent().getParent();
        String s = uri.toString();
        URI jar = URI.create(s.substring(0, s.indexOf("!/")));
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(jar, Map.of());
        } catch (java.nio.file.FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(jar);
        }
        return fs.getPath("/");
    }

    /** Each [[mods]] entry of the toml: modId, version, displayName, logoFile, the root, its @Mod class, and the root's @JeiPlugin classes (comma-separated). */
    private static List<Map<String, String>> mods(URL toml, Path root) throws IOException {
        Config config;
        try (Reader r = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            config = new TomlParser().parse(r);
        }
        List<String> plugins = new ArrayList<>();
        Map<String, String> classes = modClasses(root, plugins);
        List<Map<String, String>> out = new ArrayList<>();
        List<Config> entries = config.get("mods");
        for (Config e : entries == null ? List.<Config>of() : entries) {
            Map<String, String> mod = new LinkedHashMap<>();
            String id = e.get("modId");
            mod.put("modId", id);
            mod.put("version", e.getOrElse("version", "0"));
            mod.put("displayName", e.getOrElse("displayName", id));
            mod.put("logoFile", e.get("logoFile"));
            mod.put("root", root.toUri().toString());
            mod.put("class", classes.get(id));
            mod.put("jeiPlugins", String.join(",", plugins));
            out.add(mod);
        }
        return out;
    }

    /** The classes under the root annotated @Mod, by the mod id the annotation names; those annotated @JeiPlugin go to plugins. */
    private static Map<String, String> modClasses(Path root, List<String> plugins) throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(f)) {
                    new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                        private String name;

                        @Override
                        public void visit(int version, int access, String name, String sig, String sup, String[] ifs) {
                            this.name = name.replace('/', '.');
                        }

                        @Override
                        public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                            if (desc.equals(JEI_PLUGIN)) plugins.add(name);
                            if (!desc.equals(MOD)) return null;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String key, Object value) {
                                    if (key.equals("value")) out.put((String) value, name);
                                }
                            };
                        }
                    }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                }
            }
        }
        return out;
    }

    /** The root's mixin configs: those its jar manifest names, else the *.mixins.json files at its top. */
    private static List<String> mixinConfigs(Path root) throws IOException {
        Path mf = root.resolve("META-INF/MANIFEST.MF");
        if (Files.isRegularFile(mf)) {
            try (InputStream in = Files.newInputStream(mf)) {
                String names = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
                if (names != null) return List.of(names.split("\\s*,\\s*"));
            }
        }
        try (Stream<Path> files = Files.list(root)) {
            return files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".mixins.json")).sorted().toList();
        }
    }

    private static boolean required(Path config) throws IOException {
        return !Files.readString(config).matches("(?s).*\"required\"\\s*:\\s*false.*");
    }

    /** Whether every class the config targets is there: none of a stand-in mod that is not loaded. */
    private static boolean present(URL[] cp, ClassLoader parent, String config, Set<String> loaded) throws IOException {
        try (MixinLoader probe = new MixinLoader(cp, parent, List.of(), id -> true)) {
            probe.config(config);
            for (String target : probe.mixins().keySet()) {
                for (Map.Entry<String, String> p : PACKAGES.entrySet()) {
                    if (target.startsWith(p.getValue()) && !loaded.contains(p.getKey())) return false;
                }
            }
        }
        return true;
    }
}
