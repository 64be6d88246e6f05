// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component: a piece of text.
package net.minecraft.network.chat;

public interface Component {
    /** The plain text. */
    String getString();

    /** Text as given. */
    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null); }

    /** Text named by a translation key; it reads as the key until a language table says otherwise. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key); }

    /** No text. */
    static MutableComponent m_237119_() { return new MutableComponent("", null); }
}
