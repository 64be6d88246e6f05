// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.events.GuiEventListener: something on a screen that takes mouse and keys.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    /** A mouse press; true when taken. */
    default boolean m_6375_(double mx, double my, int button) { return false; }

    /** A mouse release; true when taken. */
    default boolean m_6348_(double mx, double my, int button) { return false; }

    /** A drag with the button held; true when taken. */
    default boolean m_7979_(double mx, double my, int button, double dx, double dy) { return false; }

    /** A key press; true when taken. */
    default boolean m_7933_(int key, int scan, int mods) { return false; }

    /** A typed character; true when taken. */
    default boolean m_5534_(char c, int mods) { return false; }

    /** Whether it has the keyboard focus. */
    default boolean m_93696_() { return false; }

    /** Gives or takes the keyboard focus (plain name). */
    default void setFocused(boolean focused) {}
}
