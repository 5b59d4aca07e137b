// Stand-in for Minecraft 1.16.5's net.minecraft.network.PacketBuffer (called members only; own byte buffer).
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTSizeTracker;

public class PacketBuffer {
    private byte[] data;
    private int writerIndex;
    private int readerIndex;

    public PacketBuffer() {
        this.data = new byte[64];
    }

    /** Wraps a copy of the given bytes for reading. */
    public PacketBuffer(byte[] bytes) {
        this.data = bytes.clone();
        this.writerIndex = bytes.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void put(int value) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) value;
    }

    private int take() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("PacketBuffer: read past end (" + writerIndex + " bytes)");
        return data[readerIndex++] & 0xFF;
    }

    public PacketBuffer writeByte(int value) { put(value); return this; }
    public byte readByte() { return (byte) take(); }
    public short readUnsignedByte() { return (short) take(); }
    public PacketBuffer writeBoolean(boolean value) { put(value ? 1 : 0); return this; }
    public boolean readBoolean() { return take() != 0; }

    public PacketBuffer writeInt(int value) {
        for (int shift = 24; shift >= 0; shift -= 8) put(value >>> shift);
        return this;
    }

    public int readInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) value = value << 8 | take();
        return value;
    }

    public PacketBuffer writeLong(long value) {
        writeInt((int) (value >>> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public PacketBuffer writeDouble(double value) { return writeLong(Double.doubleToLongBits(value)); }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }

    /** Writes a var-int: 7 bits a byte, low bits first, high bit set when more follow. */
    public PacketBuffer func_150787_b(int value) {
        while ((value & ~0x7F) != 0) {
            put(value & 0x7F | 0x80);
            value >>>= 7;
        }
        put(value);
        return this;
    }

    public int func_150792_a() {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            int b = take();
            value |= (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** Writes a string of at most maxLength characters as a var-int byte count and UTF-8 bytes. */
    public PacketBuffer func_211400_a(String value, int maxLength) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // Counts characters against maxLength and UTF-8 bytes against four times it, throwing
        // IllegalArgumentException; Minecraft's PacketBuffer limits the encoded bytes to maxLength
        // itself and throws EncoderException.
        if (bytes.length > maxLength * 4 || value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        func_150787_b(bytes.length);
        for (byte b : bytes) put(b);
        return this;
    }

    public PacketBuffer func_180714_a(String value) { return func_211400_a(value, 32767); }

    public String func_150789_c(int maxLength) {
        int length = func_150792_a();
        // Bad lengths throw IllegalStateException here, where Minecraft's PacketBuffer throws
        // DecoderException.
        if (length < 0 || length > maxLength * 4 || length > readableBytes()) {
            throw new IllegalStateException("Bad string length " + length + " (max " + maxLength + ")");
        }
        String value = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        if (value.length() > maxLength) throw new IllegalStateException("String too long (" + value.length() + " > " + maxLength + ")");
        return value;
    }

    public String func_218666_n() { return func_150789_c(32767); }

    /** Writes a compound as NBT; null is written as the single end tag byte 0. */
    public PacketBuffer func_150786_a(CompoundNBT tag) {
        if (tag == null) return writeByte(0);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                CompressedStreamTools.func_74800_a(tag, out);
            }
            for (byte b : bytes.toByteArray()) put(b);
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public CompoundNBT func_150793_b() {
        if (readerIndex < writerIndex && data[readerIndex] == 0) {
            readerIndex++;
            return null;
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data, readerIndex, readableBytes());
        int before = in.available();
        try (DataInputStream input = new DataInputStream(in)) {
            CompoundNBT tag = CompressedStreamTools.func_152456_a(input, new NBTSizeTracker(2_097_152L));
            readerIndex += before - in.available();
            return tag;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
