// Stand-in for Minecraft 1.16.5's net.minecraft.nbt.CompressedStreamTools (binary NBT, raw and gzip).
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class CompressedStreamTools {
    private CompressedStreamTools() {}

    /** Reads a gzip-compressed NBT file. */
    public static CompoundNBT func_244263_a(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readCompressed(in);
        }
    }

    public static CompoundNBT readCompressed(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return func_152456_a(data, new NBTSizeTracker(Long.MAX_VALUE));
        }
    }

    /** Writes a gzip-compressed NBT file. */
    public static void writeCompressed(CompoundNBT tag, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            writeCompressed(tag, out);
        }
    }

    public static void writeCompressed(CompoundNBT tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            func_74800_a(tag, data);
        }
    }

    /** Writes the root compound (named "") uncompressed. */
    public static void func_74800_a(CompoundNBT tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.write(out);
    }

    /** Reads an uncompressed root compound. */
    public static CompoundNBT func_152456_a(DataInput in, NBTSizeTracker tracker) throws IOException {
        byte id = in.readByte();
        if (id != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (CompoundNBT) read(id, in, 0, tracker);
    }

    static INBT read(byte id, DataInput in, int depth, NBTSizeTracker tracker) throws IOException {
        // Minecraft throws a RuntimeException for this depth, not an IOException, so code that
        // catches only IOException behaves differently here.
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        // These charges differ from Minecraft's, which charges each tag type its own amount, so a
        // finite tracker limit is reached at other sizes than in the game.
        tracker.account(8);
        switch (id) {
            case 1: return new NumberNBT(1, in.readByte());
            case 2: return new NumberNBT(2, in.readShort());
            case 3: return new NumberNBT(3, in.readInt());
            case 4: return new NumberNBT(4, in.readLong());
            case 5: return new NumberNBT(5, in.readFloat());
            case 6: return new NumberNBT(6, in.readDouble());
            case 7: {
                byte[] a = new byte[length(in, tracker, 1)];
                in.readFully(a);
                return new ArrayNBT(a);
            }
            case 8: {
                String s = in.readUTF();
                tracker.account(2L * s.length());
                return StringNBT.func_229705_a_(s);
            }
            case 9: {
                byte type = in.readByte();
                int n = length(in, tracker, 4);
                ListNBT list = new ListNBT();
                for (int i = 0; i < n; i++) list.add(read(type, in, depth + 1, tracker));
                return list;
            }
            case 10: {
                CompoundNBT tag = new CompoundNBT();
                byte type;
                while ((type = in.readByte()) != 0) {
                    String key = in.readUTF();
                    tracker.account(28 + 2L * key.length());
                    tag.func_218657_a(key, read(type, in, depth + 1, tracker));
                }
                return tag;
            }
            case 11: {
                int[] a = new int[length(in, tracker, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new ArrayNBT(a);
            }
            case 12: {
                long[] a = new long[length(in, tracker, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new ArrayNBT(a);
            }
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }

    private static int length(DataInput in, NBTSizeTracker tracker, int unit) throws IOException {
        int n = in.readInt();
        // Minecraft has no such check, and there a negative array length ends in a
        // NegativeArraySizeException.
        if (n < 0) throw new IOException("Negative NBT length " + n);
        tracker.account((long) unit * n);
        return n;
    }
}
