// Stand-in for net.minecraft.nbt.NbtIo: NBT files, binary and uncompressed.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class NbtIo {
    private NbtIo() {}

    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            if (in.readByte() != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag");
            in.readUTF();
            return (CompoundTag) readPayload(in, Tag.TAG_COMPOUND, 0);
        }
    }

    public static void write(CompoundTag tag, Path file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(out, tag);
        }
    }

    private static Tag readPayload(DataInput in, byte type, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        switch (type) {
            case Tag.TAG_BYTE: return new ByteTag(in.readByte());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_LIST: {
                byte of = in.readByte();
                int n = in.readInt();
                ListTag l = new ListTag();
                for (int i = 0; i < n; i++) l.add(readPayload(in, of, depth + 1));
                return l;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String key = in.readUTF();
                    c.put(key, readPayload(in, t, depth + 1));
                }
                return c;
            }
            // Only byte, int, long, string, list and compound tags are read here; Minecraft's
            // reader also handles short, float, double and the array types.
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static void writePayload(DataOutput out, Tag tag) throws IOException {
        if (tag instanceof ByteTag b) out.writeByte(b.value());
        else if (tag instanceof IntTag i) out.writeInt(i.value());
        else if (tag instanceof LongTag l) out.writeLong(l.value());
        else if (tag instanceof StringTag s) out.writeUTF(s.value());
        else if (tag instanceof ListTag l) {
            byte of = l.list.isEmpty() ? 0 : l.list.get(0).getId();
            for (Tag t : l.list)
                if (t.getId() != of) throw new IOException("Mixed tag types in a list: " + of + " and " + t.getId());
            out.writeByte(of);
            out.writeInt(l.list.size());
            for (Tag t : l.list) writePayload(out, t);
        } else if (tag instanceof CompoundTag c) {
            for (var e : c.tags.entrySet()) {
                out.writeByte(e.getValue().getId());
                out.writeUTF(e.getKey());
                writePayload(out, e.getValue());
            }
            out.writeByte(0);
        } else throw new IOException("Unknown tag " + tag);
    }
}
