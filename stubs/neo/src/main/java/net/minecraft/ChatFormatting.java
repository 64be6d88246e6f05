// Stand-in for net.minecraft.ChatFormatting: text colours and styles.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Only four of Minecraft's codes are here; the other colours, the other styles and RESET are
     * missing.
     */
    WHITE, GRAY, GOLD, BOLD
}
