/*
 * Searches an object graph by reflection for an instance of a given type that a predicate accepts,
 * stopping at the first match. scan descends through collections, map values, object arrays and
 * instance fields, limited by DEPTH and by MAX_ELEMENTS per collection or array. An identity map
 * ensures each object is visited once. Field lists are built once per class and cached in a
 * concurrent map shared by all callers.
 */
package net.pelsator.anrro.drill;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * 经反射在对象图中查找某类型的实例是否处于焦点。
 *
 * 深度与每个集合/数组的元素数都有上限；字段列表按类缓存。
 */
public final class FocusScan {
    private FocusScan() {}

    public static final int DEPTH = 3;
    private static final int MAX_ELEMENTS = 256;

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    /**
     * {@code root} 下是否有 {@code type} 实例被 {@code focused} 判为焦点。
     * 已访问对象按身份去重。
     */
    public static boolean anyFocused(Object root, Class<?> type, Predicate<Object> focused) {
        return root != null && scan(root, type, focused, 0, new IdentityHashMap<>());
    }

    private static boolean scan(Object o, Class<?> type, Predicate<Object> focused, int depth,
                                Map<Object, Boolean> seen) {
        // put returns the previous value, so a non-null result means the object was already
        // visited; this also cuts reference cycles.
        if (o == null || seen.put(o, Boolean.TRUE) != null) return false;
        // A matching instance is not searched further, even when the predicate rejects it.
        if (type.isInstance(o)) return focused.test(o);
        // Depth starts at 0 and grows by one per level, so objects at depth 4 are still
        // type-tested but never entered.
        if (depth > DEPTH) return false;

        if (o instanceof Collection) {
            int n = 0;
            for (Object e : (Collection<?>) o) {
                if (n++ >= MAX_ELEMENTS) break;
                if (scan(e, type, focused, depth + 1, seen)) return true;
            }
            return false;
        }
        // Maps recurse into their values at the same depth, so a map costs no extra level, and
        // keys are never searched.
        if (o instanceof Map) return scan(((Map<?, ?>) o).values(), type, focused, depth, seen);
        Class<?> c = o.getClass();
        if (c.isArray()) {
            // 基元数组不可能含目标实例
            if (c.getComponentType().isPrimitive()) return false;
            int n = Math.min(Array.getLength(o), MAX_ELEMENTS);
            for (int i = 0; i < n; i++)
                if (scan(Array.get(o, i), type, focused, depth + 1, seen)) return true;
            return false;
        }
        // Runs after the collection, map and array checks, so JDK collections and maps are still
        // entered.
        if (skipped(c)) return false;

        for (Field f : fields(c)) {
            Object v;
            // An unreadable field is skipped instead of ending the scan.
            try { v = f.get(o); } catch (Throwable t) { continue; }
            if (scan(v, type, focused, depth + 1, seen)) return true;
        }
        return false;
    }

    /** 不深入的类：基元、枚举，以及 JDK 与若干库的包。 */
    private static boolean skipped(Class<?> c) {
        String n = c.getName();
        return c.isPrimitive() || c.isEnum() || n.startsWith("java.") || n.startsWith("javax.")
            || n.startsWith("sun.") || n.startsWith("com.google.") || n.startsWith("org.lwjgl.");
    }

    private static List<Field> fields(Class<?> c) {
        return FIELDS.computeIfAbsent(c, k -> {
            List<Field> out = new ArrayList<>();
            // Walks the class and its superclasses up to, but not including, Object.
            for (Class<?> x = k; x != null && x != Object.class; x = x.getSuperclass())
                for (Field f : x.getDeclaredFields()) {
                    // 只取非静态、非基元、非 String 的字段
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    if (f.getType().isPrimitive() || f.getType() == String.class) continue;
                    // If setAccessible throws, the field is left out of the cached list.
                    try { f.setAccessible(true); out.add(f); } catch (Throwable ignored) {}
                }
            return out;
        });
    }
}
