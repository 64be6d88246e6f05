// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtIo: a compound written to and read from a file.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class NbtIo {
    private NbtIo() {}

    /** Reads the file's root compound; null when there is no file. */
    public static CompoundTag m_128937_(File file) throws IOException {
        if (!file.exists()) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file.toPath())))) {
            if (in.readByte() != Tag.COMPOUND) throw new IOException("root tag must be a compound: " + file);
            in.readUTF();
            return CompoundTag.read(in, 0);
        }
    }

    /** Writes the compound as the file's root. */
    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file.toPath())))) {
            out.writeByte(Tag.COMPOUND);
            out.writeUTF("");
            tag.write(out);
        }
    }
}
