// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.InputConstants: keys and buttons, and the table of keys held down.
package com.mojang.blaze3d.platform;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    private InputConstants() {}

    /** Keys held down, per window. */
    private static final Map<Long, Set<Integer>> DOWN = new ConcurrentHashMap<>();

    /** Whether the key is held down in the window. */
    public static boolean m_84830_(long window, int key) {
        // Reads the table that set fills, whereas the game asks GLFW for the window's key state;
        // here a key counts as held only after set reported it down.
        Set<Integer> s = DOWN.get(window);
        return s != null && s.contains(key);
    }

    /** Records a key going down or up in the window (plain name: the game's input calls it). */
    public static void set(long window, int key, boolean down) {
        Set<Integer> s = DOWN.computeIfAbsent(window, w -> ConcurrentHashMap.newKeySet());
        if (down) s.add(key); else s.remove(key);
    }

    /** What a code numbers: a keyboard key or a mouse button. */
    public enum Type {
        KEYSYM, MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        /** The one Key of this type and code. */
        public Key m_84895_(int code) { return keys.computeIfAbsent(code, c -> new Key(this, c)); }
    }

    /** One key or button. */
    public static final class Key {
        private final Type type;
        private final int code;

        private Key(Type type, int code) {
            this.type = type;
            this.code = code;
        }

        public Type m_84868_() { return type; }

        public int m_84873_() { return code; }

        /** The name shown for it. */
        public Component m_84875_() { return Component.m_237113_(type == Type.MOUSE ? mouseName(code) : keyName(code)); }

        @Override public String toString() { return type + ":" + code; }
    }

    private static String mouseName(int b) {
        return switch (b) {
            case 0 -> "Left Button";
            case 1 -> "Right Button";
            case 2 -> "Middle Button";
            default -> "Button " + (b + 1);
        };
    }

    private static String keyName(int k) {
        // Fixed English names, whereas the game builds key names from its translations and, for
        // printable keys, from GLFW's layout-aware name.
        if (k >= GLFW.GLFW_KEY_A && k <= GLFW.GLFW_KEY_Z || k >= GLFW.GLFW_KEY_0 && k <= GLFW.GLFW_KEY_9) return String.valueOf((char) k);
        if (k >= GLFW.GLFW_KEY_F1 && k <= GLFW.GLFW_KEY_F12) return "F" + (k - GLFW.GLFW_KEY_F1 + 1);
        return switch (k) {
            case GLFW.GLFW_KEY_UNKNOWN -> "Not Bound";
            case GLFW.GLFW_KEY_SPACE -> "Space";
            case GLFW.GLFW_KEY_APOSTROPHE, GLFW.GLFW_KEY_COMMA, GLFW.GLFW_KEY_MINUS, GLFW.GLFW_KEY_PERIOD,
                 GLFW.GLFW_KEY_SLASH, GLFW.GLFW_KEY_SEMICOLON, GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_KEY_LEFT_BRACKET,
                 GLFW.GLFW_KEY_BACKSLASH, GLFW.GLFW_KEY_RIGHT_BRACKET, GLFW.GLFW_KEY_GRAVE_ACCENT -> String.valueOf((char) k);
            case GLFW.GLFW_KEY_ESCAPE -> "Escape";
            case GLFW.GLFW_KEY_ENTER -> "Enter";
            case GLFW.GLFW_KEY_TAB -> "Tab";
            case GLFW.GLFW_KEY_BACKSPACE -> "Backspace";
            case GLFW.GLFW_KEY_DELETE -> "Delete";
            case GLFW.GLFW_KEY_RIGHT -> "Right Arrow";
            case GLFW.GLFW_KEY_LEFT -> "Left Arrow";
            case GLFW.GLFW_KEY_DOWN -> "Down Arrow";
            case GLFW.GLFW_KEY_UP -> "Up Arrow";
            case GLFW.GLFW_KEY_HOME -> "Home";
            case GLFW.GLFW_KEY_END -> "End";
            case GLFW.GLFW_KEY_KP_ENTER -> "Keypad Enter";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "Left Shift";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "Left Control";
            case GLFW.GLFW_KEY_LEFT_ALT -> "Left Alt";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "Right Shift";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "Right Control";
            case GLFW.GLFW_KEY_RIGHT_ALT -> "Right Alt";
            default -> "Key " + k;
        };
    }
}
