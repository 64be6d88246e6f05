// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag: a byte (booleans are stored as one).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag implements Tag {
    final byte value;

    /**
     * Package-private here; Minecraft's is private, with instances from valueOf.
     */
    ByteTag(byte value) { this.value = value; }

    @Override public byte id() { return BYTE; }
    @Override public void write(DataOutput out) throws IOException { out.writeByte(value); }
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o instanceof ByteTag t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return value + "b"; }
}
