// Stand-in for Minecraft 1.16.5's net.minecraft.nbt.ListNBT (a real list tag of one element type).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListNBT extends AbstractList<INBT> implements INBT {
    private final List<INBT> list = new ArrayList<>();
    private byte type;

    @Override public byte getId() { return 9; }

    /** Element type id, 0 while empty. */
    public int getElementType() { return list.isEmpty() ? 0 : type; }

    @Override public int size() { return list.size(); }
    @Override public INBT get(int index) { return list.get(index); }

    @Override
    public INBT set(int index, INBT value) {
        check(value, list.size() == 1);
        return list.set(index, value);
    }

    @Override
    public void add(int index, INBT value) {
        check(value, list.isEmpty());
        list.add(index, value);
    }

    /**
     * Unlike Minecraft's ListNBT, this check accepts an end tag (id 0) and lets set give a
     * one-element list a new element type; Minecraft throws UnsupportedOperationException for
     * both.
     */
    private void check(INBT value, boolean mayRetype) {
        if (value == null) throw new NullPointerException("null NBT element");
        if (!mayRetype && !list.isEmpty() && value.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + value.getId() + " to list of " + type);
        }
        type = value.getId();
    }

    @Override public INBT remove(int index) { return list.remove(index); }

    public CompoundNBT func_150305_b(int index) {
        if (index >= 0 && index < list.size() && list.get(index) instanceof CompoundNBT) return (CompoundNBT) list.get(index);
        return new CompoundNBT();
    }

    public String func_150307_f(int index) {
        if (index < 0 || index >= list.size()) return "";
        INBT tag = list.get(index);
        return tag instanceof StringNBT ? tag.func_150285_a_() : tag.toString();
    }

    @Override
    public ListNBT func_74737_b() {
        ListNBT copy = new ListNBT();
        for (INBT tag : list) copy.add(tag.func_74737_b());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(getElementType());
        out.writeInt(list.size());
        for (INBT tag : list) tag.write(out);
    }

    @Override public boolean equals(Object o) { return o instanceof ListNBT && list.equals(((ListNBT) o).list); }
    @Override public int hashCode() { return list.hashCode(); }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i > 0 ? "," : "").append(list.get(i));
        return b.append(']').toString();
    }
}
