// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag: one value of the NBT tree.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte BYTE = 1, INT = 3, LONG = 4, STRING = 8, LIST = 9, COMPOUND = 10;

    /** This tag's type id, as written before it in the binary form. */
    byte id();

    /** The payload in the binary form. */
    void write(DataOutput out) throws IOException;

    /** A deep copy. */
    Tag m_6426_();

    /** Reads one payload of the given type. */
    static Tag read(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT nested too deep");
        switch (type) {
            case BYTE: return new ByteTag(in.readByte());
            case INT: return new IntTag(in.readInt());
            case LONG: return new LongTag(in.readLong());
            case STRING: return StringTag.m_129297_(in.readUTF());
            case LIST: return ListTag.read(in, depth);
            case COMPOUND: return CompoundTag.read(in, depth);
            // Short, float, double and array tags are unknown here and fail the read; Minecraft
            // reads them.
            default: throw new IOException("unknown NBT tag type " + type);
        }
    }
}
