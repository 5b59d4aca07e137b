// Stand-in for Minecraft 1.16.5's net.minecraft.util.math.ChunkPos (a 16x16 column position).
package net.minecraft.util.math;

public class ChunkPos {
    public final int field_77276_a;
    public final int field_77275_b;

    public ChunkPos(int x, int z) {
        this.field_77276_a = x;
        this.field_77275_b = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
    }

    public int func_180334_c() { return field_77276_a << 4; }
    public int func_180333_d() { return field_77275_b << 4; }
    public int func_180332_e() { return (field_77276_a << 4) + 15; }
    public int func_180330_f() { return (field_77275_b << 4) + 15; }

    public BlockPos func_206849_h() { return new BlockPos(func_180334_c(), 0, func_180333_d()); }

    /** x in the low and z in the high 32 bits. */
    public long asLong() { return (long) field_77276_a & 0xFFFFFFFFL | ((long) field_77275_b & 0xFFFFFFFFL) << 32; }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos && ((ChunkPos) o).field_77276_a == field_77276_a && ((ChunkPos) o).field_77275_b == field_77275_b; }
    /**
     * Hashes as 31 * x + z rather than with the game's formula, so hash-ordered collections of
     * ChunkPos iterate in another order.
     */
    @Override public int hashCode() { return 31 * field_77276_a + field_77275_b; }
    @Override public String toString() { return "[" + field_77276_a + ", " + field_77275_b + "]"; }
}
