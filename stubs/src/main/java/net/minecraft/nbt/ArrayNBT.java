// Stand-in for Minecraft 1.16.5's array NBT tags (byte[] 7, int[] 11, long[] 12) as one class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * One class stands for ByteArrayNBT, IntArrayNBT and LongArrayNBT, told apart only by the id, and
 * it has none of their list methods for reading or changing elements.
 */
public final class ArrayNBT implements INBT {
    private final byte id;
    private final Object array;

    public ArrayNBT(byte[] value) { this.id = 7; this.array = value; }
    public ArrayNBT(int[] value) { this.id = 11; this.array = value; }
    public ArrayNBT(long[] value) { this.id = 12; this.array = value; }

    /** The live array (byte[], int[] or long[]). */
    public Object getArray() { return array; }
    @Override public byte getId() { return id; }

    @Override
    public ArrayNBT func_74737_b() {
        if (id == 7) return new ArrayNBT(((byte[]) array).clone());
        if (id == 11) return new ArrayNBT(((int[]) array).clone());
        return new ArrayNBT(((long[]) array).clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        if (id == 7) {
            byte[] a = (byte[]) array;
            out.writeInt(a.length);
            out.write(a);
        } else if (id == 11) {
            int[] a = (int[]) array;
            out.writeInt(a.length);
            for (int v : a) out.writeInt(v);
        } else {
            long[] a = (long[]) array;
            out.writeInt(a.length);
            for (long v : a) out.writeLong(v);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayNBT && ((ArrayNBT) o).id == id && Arrays.deepEquals(new Object[]{array}, new Object[]{((ArrayNBT) o).array});
    }

    @Override public int hashCode() { return Arrays.deepHashCode(new Object[]{array}) * 31 + id; }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder(id == 7 ? "[B;" : id == 11 ? "[I;" : "[L;");
        int n = java.lang.reflect.Array.getLength(array);
        for (int i = 0; i < n; i++) {
            if (i > 0) b.append(',');
            b.append(java.lang.reflect.Array.get(array, i)).append(id == 7 ? "b" : id == 12 ? "L" : "");
        }
        return b.append(']').toString();
    }
}
