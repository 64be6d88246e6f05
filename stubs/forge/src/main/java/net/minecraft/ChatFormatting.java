// Stand-in for Minecraft 1.20.1's net.minecraft.ChatFormatting: the text colours and styles the port uses.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Four of Minecraft's many formats.
     */
    WHITE(0xFFFFFF), GRAY(0xAAAAAA), GOLD(0xFFAA00), BOLD(-1);

    /** The RGB colour, or -1 for a style. */
    public final int color;

    ChatFormatting(int color) { this.color = color; }
}
