// Reads and writes chunk tags in Anvil region files (r.<x>.<z>.mca) of a region folder; used by ServerChunkProvider.
package net.minecraft.world.chunk.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTSizeTracker;

/**
 * 4 KiB of locations (sector << 8 | sector count, slot = (z & 31) * 32 + (x & 31)), 4 KiB of
 * timestamps, then per chunk a big-endian length (counting the compression byte), the compression
 * byte (1 gzip, 2 zlib) and the NBT. Written chunks are zlib-compressed.
 */
public final class RegionFiles {
    private RegionFiles() {}

    private static Path file(Path folder, int chunkX, int chunkZ) {
        return folder.resolve("r." + (chunkX >> 5) + "." + (chunkZ >> 5) + ".mca");
    }

    /** The saved tag of the chunk, or null when the folder has none. */
    public static synchronized CompoundNBT read(Path folder, int chunkX, int chunkZ) throws IOException {
        Path file = file(folder, chunkX, chunkZ);
        if (!Files.isRegularFile(file)) return null;
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
            if (raf.length() < 8192) return null;
            raf.seek(4L * slot(chunkX, chunkZ));
            int location = raf.readInt();
            if (location == 0) return null;
            long offset = (long) (location >>> 8) * 4096;
            if (offset + 5 > raf.length()) return null;
            raf.seek(offset);
            int length = raf.readInt();
            int compression = raf.readByte();
            if (length <= 1 || offset + 4 + length > raf.length()) return null;
            byte[] data = new byte[length - 1];
            raf.readFully(data);
            InputStream in = new ByteArrayInputStream(data);
            in = compression == 1 ? new GZIPInputStream(in) : compression == 2 ? new InflaterInputStream(in) : in;
            try (DataInputStream din = new DataInputStream(in)) {
                return CompressedStreamTools.func_152456_a(din, new NBTSizeTracker(Long.MAX_VALUE));
            }
        }
    }

    /** Stores the chunk's tag, reusing its sectors when they are big enough, else appending. */
    public static synchronized void write(Path folder, int chunkX, int chunkZ, CompoundNBT tag) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
            CompressedStreamTools.func_74800_a(tag, out);
        }
        byte[] data = bytes.toByteArray();
        int sectors = (data.length + 5 + 4095) / 4096;
        Files.createDirectories(folder);
        try (RandomAccessFile raf = new RandomAccessFile(file(folder, chunkX, chunkZ).toFile(), "rw")) {
            if (raf.length() < 8192) raf.setLength(8192);
            raf.seek(4L * slot(chunkX, chunkZ));
            int location = raf.readInt();
            long sector = location != 0 && (location & 255) >= sectors ? location >>> 8 : (raf.length() + 4095) / 4096;
            raf.seek(sector * 4096);
            raf.writeInt(data.length + 1);
            raf.writeByte(2);
            raf.write(data);
            long end = (sector + sectors) * 4096;
            if (raf.length() < end) raf.setLength(end);
            raf.seek(4L * slot(chunkX, chunkZ));
            raf.writeInt((int) (sector << 8) | sectors);
            raf.seek(4096 + 4L * slot(chunkX, chunkZ));
            raf.writeInt((int) (System.currentTimeMillis() / 1000));
        }
    }

    private static int slot(int chunkX, int chunkZ) { return (chunkZ & 31) * 32 + (chunkX & 31); }
}
