// Stand-in for com.mojang.blaze3d.platform.InputConstants: input types, keys by SDL code, and the key-state table.
package com.mojang.blaze3d.platform;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import org.lwjgl.sdl.SDLScancode;

public final class InputConstants {
    private InputConstants() {}

    /** Which keyboard keys are held, by SDL scancode; the window's input writes it. */
    private static final boolean[] DOWN = new boolean[512];

    /** Key names by SDL scancode, from the SDL constants ("SDL_SCANCODE_RETURN" gives "Return"). */
    private static final Map<Integer, String> NAMES = new HashMap<>();

    static {
        for (Field f : SDLScancode.class.getFields()) {
            String n = f.getName().substring("SDL_SCANCODE_".length());
            try {
                NAMES.putIfAbsent(f.getInt(null), n.length() == 1 ? n : n.charAt(0) + n.substring(1).toLowerCase());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The game asks the window whether a key is held; here only the table that setKeyDown fills
     * answers.
     */
    public static boolean isKeyDown(int code) {
        return code >= 0 && code < DOWN.length && DOWN[code];
    }

    /** The window reports a key going down or up. */
    public static void setKeyDown(int code, boolean down) {
        if (code >= 0 && code < DOWN.length) DOWN[code] = down;
    }

    public enum Type {
        KEYBOARD, MOUSE;

        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        /** One shared Key per type and code, so keys compare by identity as well. */
        public Key getOrCreate(int code) {
            return keys.computeIfAbsent(code, c -> new Key(this, c));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        public Component getDisplayName() {
            if (type == Type.MOUSE) {
                return Component.literal(value == 1 ? "Left Button" : value == 2 ? "Middle Button"
                        : value == 3 ? "Right Button" : "Button " + value);
            }
            // Key names here are literal text, where the game's keys give translated names.
            return Component.literal(NAMES.getOrDefault(value, "Key " + value));
        }

        @Override public String toString() { return type + ":" + value; }
    }
}
