// Stand-in for net.minecraft.nbt.StringTag: a string.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String s) { return new StringTag(s); }

    @Override public byte getId() { return TAG_STRING; }

    /**
     * Unlike the real tag, quotes and backslashes inside the value stay unescaped.
     */
    @Override public String toString() { return '"' + value + '"'; }
}
