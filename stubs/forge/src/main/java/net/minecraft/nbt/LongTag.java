// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongTag: a long.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class LongTag implements Tag {
    final long value;

    /**
     * Package-private here; Minecraft's is private, with cached instances from valueOf.
     */
    LongTag(long value) { this.value = value; }

    @Override public byte id() { return LONG; }
    @Override public void write(DataOutput out) throws IOException { out.writeLong(value); }
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o instanceof LongTag t && t.value == value; }
    @Override public int hashCode() { return Long.hashCode(value); }
    @Override public String toString() { return value + "L"; }
}
