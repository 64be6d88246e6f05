// Stand-in for net.minecraft.nbt.Tag: one value of the NBT format.
package net.minecraft.nbt;

public interface Tag {
    /**
     * Minecraft also defines short, float, double and array ids.
     */
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;

    byte getId();
}
