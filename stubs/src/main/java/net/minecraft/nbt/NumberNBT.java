// Stand-in for Minecraft 1.16.5's numeric NBT tags (byte, short, int, long, float, double) as one class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumberNBT implements INBT {
    private final byte id;
    private final Number value;

    /**
     * The game has a separate class for each numeric tag. This stub takes the tag id instead and
     * narrows the value to that type, so 300 with id 1 is stored as byte 44.
     */
    public NumberNBT(int id, Number value) {
        if (id < 1 || id > 6) throw new IllegalArgumentException("Not a numeric tag type: " + id);
        this.id = (byte) id;
        this.value = id == 1 ? (Number) value.byteValue() : id == 2 ? (Number) value.shortValue() : id == 3 ? (Number) value.intValue()
                : id == 4 ? (Number) value.longValue() : id == 5 ? (Number) value.floatValue() : (Number) value.doubleValue();
    }

    public Number getValue() { return value; }
    @Override public byte getId() { return id; }
    @Override public NumberNBT func_74737_b() { return this; }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1: out.writeByte(value.byteValue()); break;
            case 2: out.writeShort(value.shortValue()); break;
            case 3: out.writeInt(value.intValue()); break;
            case 4: out.writeLong(value.longValue()); break;
            case 5: out.writeFloat(value.floatValue()); break;
            default: out.writeDouble(value.doubleValue());
        }
    }

    @Override public boolean equals(Object o) { return o instanceof NumberNBT && ((NumberNBT) o).id == id && ((NumberNBT) o).value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
    @Override public String toString() { return value + (id == 3 ? "" : String.valueOf("bsiLfd".charAt(id - 1))); }
}
