// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag: an int.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class IntTag implements Tag {
    final int value;

    /**
     * Package-private here; Minecraft's is private, with cached instances from valueOf.
     */
    IntTag(int value) { this.value = value; }

    @Override public byte id() { return INT; }
    @Override public void write(DataOutput out) throws IOException { out.writeInt(value); }
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o instanceof IntTag t && t.value == value; }
    @Override public int hashCode() { return value; }
    @Override public String toString() { return String.valueOf(value); }
}
