// Stand-in for Minecraft 1.16.5's net.minecraft.util.SharedSeedRandom (a Random seeded per chunk).
package net.minecraft.util;

import java.util.Random;

public class SharedSeedRandom extends Random {
    public SharedSeedRandom() {
        super();
    }

    public SharedSeedRandom(long seed) {
        super(seed);
    }

    /** Seeds from a world seed and block coordinates; returns the seed used. */
    public long func_202424_a(long worldSeed, int x, int z) {
        setSeed(worldSeed);
        long a = nextLong() | 1L;
        long b = nextLong() | 1L;
        long seed = (long) x * a + (long) z * b ^ worldSeed;
        setSeed(seed);
        return seed;
    }
}
