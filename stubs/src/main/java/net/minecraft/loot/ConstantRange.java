// Stand-in for Minecraft 1.16.5's net.minecraft.loot.ConstantRange (a fixed roll count).
package net.minecraft.loot;

import java.util.Random;

public final class ConstantRange implements IRandomRange {
    private final int value;

    private ConstantRange(int value) {
        this.value = value;
    }

    public static ConstantRange func_215835_a(int value) {
        return new ConstantRange(value);
    }

    @Override public int generateInt(Random random) { return value; }
}
