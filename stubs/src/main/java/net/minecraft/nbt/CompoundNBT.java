// Stand-in for Minecraft 1.16.5's net.minecraft.nbt.CompoundNBT (a real compound tag; called members only).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Numbers are stored as NumberNBT carrying a type id, not as Minecraft's separate ByteNBT, IntNBT
 * and similar classes, so code that casts to those classes cannot work on these tags.
 */
public class CompoundNBT implements INBT {
    private final Map<String, INBT> map = new HashMap<>();

    @Override public byte getId() { return 10; }

    public Set<String> func_150296_c() { return map.keySet(); }
    public int func_186856_d() { return map.size(); }
    public boolean isEmpty() { return map.isEmpty(); }
    public INBT get(String key) { return map.get(key); }
    public boolean func_74764_b(String key) { return map.containsKey(key); }

    /** Type 99 matches any numeric tag (ids 1..6). */
    public boolean func_150297_b(String key, int type) {
        INBT tag = map.get(key);
        if (tag == null) return false;
        int id = tag.getId();
        return id == type || type == 99 && id >= 1 && id <= 6;
    }

    public INBT func_218657_a(String key, INBT value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return map.put(key, value);
    }

    public void func_82580_o(String key) { map.remove(key); }

    public void putByte(String key, byte value) { map.put(key, new NumberNBT(1, value)); }
    public void putShort(String key, short value) { map.put(key, new NumberNBT(2, value)); }
    public void func_74768_a(String key, int value) { map.put(key, new NumberNBT(3, value)); }
    public void func_74772_a(String key, long value) { map.put(key, new NumberNBT(4, value)); }
    public void putFloat(String key, float value) { map.put(key, new NumberNBT(5, value)); }
    public void func_74780_a(String key, double value) { map.put(key, new NumberNBT(6, value)); }
    public void func_74757_a(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }
    public void func_74778_a(String key, String value) { map.put(key, StringNBT.func_229705_a_(value)); }
    public void putIntArray(String key, int[] value) { map.put(key, new ArrayNBT(value)); }
    public void func_197644_a(String key, long[] value) { map.put(key, new ArrayNBT(value)); }

    public void func_186854_a(String key, UUID id) {
        long m = id.getMostSignificantBits(), l = id.getLeastSignificantBits();
        putIntArray(key, new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    private Number number(String key) {
        INBT tag = map.get(key);
        return tag instanceof NumberNBT ? ((NumberNBT) tag).getValue() : 0;
    }

    public byte getByte(String key) { return number(key).byteValue(); }
    public int func_74762_e(String key) { return number(key).intValue(); }
    public long func_74763_f(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double func_74769_h(String key) { return number(key).doubleValue(); }
    public boolean func_74767_n(String key) { return getByte(key) != 0; }

    public String func_74779_i(String key) {
        INBT tag = map.get(key);
        return tag instanceof StringNBT ? tag.func_150285_a_() : "";
    }

    private Object array(String key, int type) {
        INBT tag = map.get(key);
        return tag != null && tag.getId() == type ? ((ArrayNBT) tag).getArray() : null;
    }

    public byte[] getByteArray(String key) { Object a = array(key, 7); return a == null ? new byte[0] : (byte[]) a; }
    public int[] getIntArray(String key) { Object a = array(key, 11); return a == null ? new int[0] : (int[]) a; }
    public long[] func_197645_o(String key) { Object a = array(key, 12); return a == null ? new long[0] : (long[]) a; }

    public boolean func_186855_b(String key) {
        INBT tag = map.get(key);
        return tag != null && tag.getId() == 11 && getIntArray(key).length == 4;
    }

    public UUID func_186857_a(String key) {
        int[] a = getIntArray(key);
        if (a.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + a.length);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** The live child compound, or a new detached empty one when absent. */
    public CompoundNBT func_74775_l(String key) {
        INBT tag = map.get(key);
        return tag instanceof CompoundNBT ? (CompoundNBT) tag : new CompoundNBT();
    }

    /** The live list when its elements have the given type (or it is empty), else a new detached empty list. */
    public ListNBT func_150295_c(String key, int type) {
        INBT tag = map.get(key);
        if (tag instanceof ListNBT) {
            ListNBT list = (ListNBT) tag;
            if (list.isEmpty() || list.getElementType() == type) return list;
        }
        return new ListNBT();
    }

    @Override
    public CompoundNBT func_74737_b() {
        CompoundNBT copy = new CompoundNBT();
        map.forEach((k, v) -> copy.map.put(k, v.func_74737_b()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, INBT> e : map.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override public boolean equals(Object o) { return o == this || o instanceof CompoundNBT && map.equals(((CompoundNBT) o).map); }
    @Override public int hashCode() { return map.hashCode(); }

    /** SNBT text with keys sorted, so equal tags always print the same. */
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        // Minecraft leaves keys in map order unless debug logging is on, so its text for equal
        // tags can differ, while this stub always sorts.
        for (String key : new TreeSet<>(map.keySet())) {
            if (b.length() > 1) b.append(',');
            b.append(key.matches("[A-Za-z0-9._+-]+") ? key : StringNBT.quote(key)).append(':').append(map.get(key));
        }
        return b.append('}').toString();
    }
}
