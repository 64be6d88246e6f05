// Stand-in for net.minecraft.nbt.ByteTag: a byte, also how NBT keeps booleans.
package net.minecraft.nbt;

public record ByteTag(byte value) implements Tag {
    public static ByteTag valueOf(boolean b) { return new ByteTag((byte) (b ? 1 : 0)); }

    @Override public byte getId() { return TAG_BYTE; }

    @Override public String toString() { return value + "b"; }
}
