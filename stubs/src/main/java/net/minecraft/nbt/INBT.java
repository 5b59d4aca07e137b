// Stand-in for Minecraft 1.16.5's net.minecraft.nbt.INBT (called members only; a real NBT tag).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface INBT {
    /** Tag type id: 1 byte .. 6 double, 7 byte[], 8 string, 9 list, 10 compound, 11 int[], 12 long[]. */
    byte getId();

    INBT func_74737_b();

    /** Plain text of the tag (the value for strings). */
    default String func_150285_a_() {
        return toString();
    }

    void write(DataOutput out) throws IOException;
}
