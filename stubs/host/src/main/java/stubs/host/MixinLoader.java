// Stand-in: the mod loader's class loading with its mixin transformer, for accessor mixins only.
package stubs.host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * A child-first class loader over the game and mod class path that applies the accessor mixins of
 * the mod's mixins json files. Each accessor interface is added to its target class when the target
 * loads, with each {@code @Accessor} method made a public getter (no argument, returns the field) or
 * setter (one argument, void) of the named field of the target.
 *
 * <p>Classes of the JDK, this package and the prefixes the launcher names load parent-first, so the
 * launcher and the game share them. Read the configs with {@link #config} before the targets load.
 */
public final class MixinLoader extends URLClassLoader {

    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String PLUGIN = "org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin";

    private record Accessor(String method, String desc, String field) {}

    private record Mixin(String name, List<String> targets, List<Accessor> accessors) {}

    private final List<String> parentFirst = new ArrayList<>(
            List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.w3c.", "org.xml.", "stubs.host."));
    private final Predicate<String> modLoaded;
    /** Target internal name to the mixins to apply to it. */
    private final Map<String, List<Mixin>> byTarget = new LinkedHashMap<>();

    /**
     * @param parentFirst class-name prefixes loaded by the parent (the launcher's shared API)
     * @param modLoaded   which mod ids are loaded; the loader stand-ins ask it through {@link #modLoaded}
     */
    public MixinLoader(URL[] classPath, ClassLoader parent, Collection<String> parentFirst,
            Predicate<String> modLoaded) {
        super(classPath, parent);
        this.parentFirst.addAll(parentFirst);
        this.modLoaded = modLoaded;
    }

    /** Whether the mod of this id is among the loaded mods. */
    public boolean modLoaded(String modId) {
        return modLoaded.test(modId);
    }

    /**
     * Reads a mixins json from the class path ("anrro.mixins.json"): its "package", the names in
     * "mixins" and "client", and its "plugin" if it names one (constructed here, onLoad, getMixins,
     * then shouldApplyMixin for each target decides).
     */
    @SuppressWarnings("unchecked")
    public void config(String resource) throws IOException {
        URL url = findResource(resource);
        if (url == null) url = getResource(resource);
        if (url == null) throw new IOException("no mixins config " + resource);
        Map<String, Object> json;
        try (InputStream in = url.openStream()) {
            json = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String pkg = (String) json.get("package");
        List<String> names = new ArrayList<>();
        // Only the "mixins" and "client" lists are read; a "server" list, which Mixin applies on a
        // dedicated server, and keys such as "refmap", "injectors" or "required" are ignored here.
        for (String list : List.of("mixins", "client")) {
            if (json.get(list) != null) names.addAll((List<String>) json.get(list));
        }
        Object plugin = null;
        Method should = null;
        if (json.get("plugin") != null) {
            try {
                Class<?> api = Class.forName(PLUGIN, true, this);
                plugin = Class.forName((String) json.get("plugin"), true, this).getDeclaredConstructor().newInstance();
                // Of the plugin, only onLoad, getMixins and shouldApplyMixin are ever called;
                // Mixin also calls getRefMapperConfig, acceptTargets, preApply and postApply,
                // which this loader never calls.
                api.getMethod("onLoad", String.class).invoke(plugin, pkg);
                List<String> more = (List<String>) api.getMethod("getMixins").invoke(plugin);
                if (more != null) names.addAll(more);
                should = api.getMethod("shouldApplyMixin", String.class, String.class);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("mixin plugin " + json.get("plugin"), cause(e));
            }
        }
        for (String n : names) {
            Mixin m = read(pkg + "." + n);
            for (String target : m.targets) {
                try {
                    if (should != null && !(Boolean) should.invoke(plugin, target.replace('/', '.'), m.name)) continue;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("mixin plugin on " + m.name, cause(e));
                }
                byTarget.computeIfAbsent(target, t -> new ArrayList<>()).add(m);
            }
        }
    }

    /** Each target class name with the names of the mixins applied (or to be applied) to it. */
    public Map<String, List<String>> mixins() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        byTarget.forEach((t, ms) -> out.put(t.replace('/', '.'), ms.stream().map(Mixin::name).toList()));
        return out;
    }

    private static Throwable cause(ReflectiveOperationException e) {
        return e instanceof InvocationTargetException i ? i.getCause() : e;
    }

    /** A mixin interface's targets and accessors, read from its class file without loading it. */
    private Mixin read(String name) throws IOException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) throw new IOException("no mixin class " + name);
        List<String> targets = new ArrayList<>();
        List<Accessor> accessors = new ArrayList<>();
        try (InputStream in = url.openStream()) {
            // Only @Mixin targets and @Accessor values are read; every mixin is then added to its
            // targets as an interface, and @Invoker, @Inject, @Shadow and the merging of class
            // mixins that Mixin performs do not happen here.
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                    if (!desc.equals(MIXIN)) return null;
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String key) {
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String k, Object v) {
                                    if (key.equals("value")) targets.add(((Type) v).getInternalName());
                                    if (key.equals("targets")) targets.add(((String) v).replace('.', '/'));
                                }
                            };
                        }
                    };
                }

                @Override
                public MethodVisitor visitMethod(int access, String method, String desc, String sig, String[] ex) {
                    return new MethodVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitAnnotation(String ad, boolean visible) {
                            if (!ad.equals(ACCESSOR)) return null;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String k, Object v) {
                                    // An @Accessor without a value gives no method here, while
                                    // Mixin infers the field from the method name (getFoo, isFoo
                                    // or setFoo to foo).
                                    if (k.equals("value")) accessors.add(new Accessor(method, desc, (String) v));
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return new Mixin(name, targets, accessors);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (parentFirst.stream().anyMatch(name::startsWith)) return super.loadClass(name, resolve);
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String internal = name.replace('.', '/');
        List<Mixin> ms = byTarget.get(internal);
        if (ms == null) return super.findClass(name);
        URL url = findResource(internal + ".class");
        if (url == null) throw new ClassNotFoundException(name);
        byte[] b;
        try (InputStream in = url.openStream()) {
            b = apply(in.readAllBytes(), ms);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        return defineClass(name, b, 0, b.length);
    }

    /** The target's class file with the mixins' interfaces and accessor methods added. */
    private static byte[] apply(byte[] target, List<Mixin> ms) {
        ClassReader r = new ClassReader(target);
        ClassWriter w = new ClassWriter(r, ClassWriter.COMPUTE_MAXS);
        r.accept(new ClassVisitor(Opcodes.ASM9, w) {
            private String owner;
            private final Map<String, Integer> access = new HashMap<>();
            private final Map<String, String> descs = new HashMap<>();

            @Override
            public void visit(int version, int acc, String name, String sig, String sup, String[] ifs) {
                owner = name;
                List<String> all = new ArrayList<>(List.of(ifs));
                StringBuilder s = sig == null ? null : new StringBuilder(sig);
                for (Mixin m : ms) {
                    all.add(m.name.replace('.', '/'));
                    if (s != null) s.append('L').append(m.name.replace('.', '/')).append(';');
                }
                super.visit(version, acc, name, s == null ? null : s.toString(), sup, all.toArray(String[]::new));
            }

            @Override
            public FieldVisitor visitField(int acc, String name, String desc, String sig, Object value) {
                access.put(name, acc);
                descs.put(name, desc);
                return super.visitField(acc, name, desc, sig, value);
            }

            @Override
            public void visitEnd() {
                for (Mixin m : ms) {
                    for (Accessor a : m.accessors) accessor(m, a);
                }
                super.visitEnd();
            }

            private void accessor(Mixin m, Accessor a) {
                String fd = descs.get(a.field);
                if (fd == null) throw new LinkageError(m.name + "." + a.method + ": no field " + a.field + " in " + owner);
                boolean stat = (access.get(a.field) & Opcodes.ACC_STATIC) != 0;
                Type[] args = Type.getArgumentTypes(a.desc);
                Type ret = Type.getReturnType(a.desc);
                MethodVisitor mv = super.visitMethod(Opcodes.ACC_PUBLIC, a.method, a.desc, null, null);
                mv.visitCode();
                if (!stat) mv.visitVarInsn(Opcodes.ALOAD, 0);
                if (args.length == 0 && ret.getSort() != Type.VOID) {
                    mv.visitFieldInsn(stat ? Opcodes.GETSTATIC : Opcodes.GETFIELD, owner, a.field, fd);
                    mv.visitInsn(ret.getOpcode(Opcodes.IRETURN));
                } else if (args.length == 1 && ret.getSort() == Type.VOID) {
                    mv.visitVarInsn(args[0].getOpcode(Opcodes.ILOAD), 1);
                    Type ft = Type.getType(fd);
                    if (ft.getSort() >= Type.ARRAY && !ft.equals(args[0])) {
                        mv.visitTypeInsn(Opcodes.CHECKCAST, ft.getInternalName());
                    }
                    // The setter is generated for a final field as well; Mixin refuses a setter on
                    // a final field unless the accessor also carries @Mutable.
                    mv.visitFieldInsn(stat ? Opcodes.PUTSTATIC : Opcodes.PUTFIELD, owner, a.field, fd);
                    mv.visitInsn(Opcodes.RETURN);
                } else {
                    throw new LinkageError(m.name + "." + a.method + ": an accessor is a getter or a setter");
                }
                mv.visitMaxs(0, 0);
                mv.visitEnd();
            }
        }, 0);
        return w.toByteArray();
    }

    /** Just enough JSON for a mixins config: objects, arrays, strings, numbers, true, false, null. */
    private static final class Json {
        private final String s;
        private int at;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String s) {
            return new Json(s).value();
        }

        private char next() {
            while (Character.isWhitespace(s.charAt(at))) at++;
            return s.charAt(at);
        }

        private Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                at++;
                while (next() != '}') {
                    String k = (String) value();
                    if (next() != ':') throw new IllegalArgumentException("json: ':' expected at " + at);
                    at++;
                    m.put(k, value());
                    if (next() == ',') at++;
                }
                at++;
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                at++;
                while (next() != ']') {
                    l.add(value());
                    if (next() == ',') at++;
                }
                at++;
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (at++; s.charAt(at) != '"'; at++) {
                    char ch = s.charAt(at);
                    if (ch == '\\') {
                        ch = s.charAt(++at);
                        switch (ch) {
                            case 'n' -> ch = '\n';
                            case 't' -> ch = '\t';
                            case 'r' -> ch = '\r';
                            case 'b' -> ch = '\b';
                            case 'f' -> ch = '\f';
                            case 'u' -> {
                                ch = (char) Integer.parseInt(s.substring(at + 1, at + 5), 16);
                                at += 4;
                            }
                            default -> { }
                        }
                    }
                    b.append(ch);
                }
                at++;
                return b.toString();
            }
            int start = at;
            while (at < s.length() && ",]} \t\r\n".indexOf(s.charAt(at)) < 0) at++;
            String word = s.substring(start, at);
            return switch (word) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                case "null" -> null;
                default -> Double.valueOf(word);
            };
        }
    }
}
