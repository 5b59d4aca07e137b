// Stand-in for Minecraft 1.16.5's net.minecraft.nbt.StringNBT (called members only).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class StringNBT implements INBT {
    private final String value;

    private StringNBT(String value) {
        this.value = value;
    }

    public static StringNBT func_229705_a_(String value) {
        return new StringNBT(value);
    }

    @Override public byte getId() { return 8; }
    @Override public StringNBT func_74737_b() { return this; }
    @Override public String func_150285_a_() { return value; }
    @Override public void write(DataOutput out) throws IOException { out.writeUTF(value); }
    @Override public boolean equals(Object o) { return o instanceof StringNBT && ((StringNBT) o).value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return quote(value); }

    /**
     * Always double-quotes; Minecraft single-quotes text whose first inner quote is a double
     * quote.
     */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }
}
