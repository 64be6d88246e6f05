// Stand-in for net.minecraft.nbt.LongTag: a long.
package net.minecraft.nbt;

public record LongTag(long value) implements Tag {
    public static LongTag valueOf(long l) { return new LongTag(l); }

    @Override public byte getId() { return TAG_LONG; }

    @Override public String toString() { return value + "L"; }
}
