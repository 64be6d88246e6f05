// Stand-in for net.minecraft.nbt.IntTag: an int.
package net.minecraft.nbt;

public record IntTag(int value) implements Tag {
    public static IntTag valueOf(int i) { return new IntTag(i); }

    @Override public byte getId() { return TAG_INT; }

    @Override public String toString() { return String.valueOf(value); }
}
