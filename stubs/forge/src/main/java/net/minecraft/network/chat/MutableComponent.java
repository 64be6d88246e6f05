// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent: text with a style.
package net.minecraft.network.chat;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    /** Translations by key (plain name: the game fills it from its language file). */
    public static final Map<String, String> LANGUAGE = new ConcurrentHashMap<>();

    private final String text, key;
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    @Override public String getString() { return text != null ? text : LANGUAGE.getOrDefault(key, key); }

    /** Adds a style. */
    public MutableComponent m_130940_(ChatFormatting f) { style.add(f); return this; }

    /** Adds styles. */
    public MutableComponent m_130944_(ChatFormatting... fs) { for (ChatFormatting f : fs) style.add(f); return this; }

    /**
     * The plain text here; Minecraft's toString gives a debug form with contents and style.
     */
    @Override public String toString() { return getString(); }
}
