// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.StringTag: a string.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringTag implements Tag {
    final String value;

    private StringTag(String value) { this.value = value; }

    /** The tag holding the string. */
    public static StringTag m_129297_(String value) {
        if (value == null) throw new NullPointerException("null string tag");
        return new StringTag(value);
    }

    @Override public byte id() { return STRING; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o instanceof StringTag t && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    /**
     * Always double quotes here; Minecraft uses single quotes for text like a"b and escapes
     * nothing.
     */
    @Override public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
