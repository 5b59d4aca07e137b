// Stand-in for Minecraft 1.16.5's net.minecraft.util.math.BlockPos (block coordinates with real math).
package net.minecraft.util.math;

import net.minecraft.util.Direction;
import net.minecraft.util.math.vector.Vector3i;

public class BlockPos extends Vector3i {
    public static final BlockPos field_177992_a = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** Floors each coordinate. */
    public BlockPos(double x, double y, double z) {
        super((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos func_177982_a(int dx, int dy, int dz) {
        // On a Mutable, a zero offset returns that same Mutable, and so does every shift built on
        // this method. The game's Mutable returns an immutable BlockPos from these.
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(func_177958_n() + dx, func_177956_o() + dy, func_177952_p() + dz);
    }

    public BlockPos func_177984_a() { return func_177981_b(1); }
    public BlockPos func_177981_b(int n) { return func_177967_a(Direction.UP, n); }
    public BlockPos func_177977_b() { return func_177979_c(1); }
    public BlockPos func_177979_c(int n) { return func_177967_a(Direction.DOWN, n); }

    public BlockPos func_177967_a(Direction direction, int n) {
        return func_177982_a(direction.getOffsetX() * n, direction.getOffsetY() * n, direction.getOffsetZ() * n);
    }

    public BlockPos offset(Direction direction) { return func_177967_a(direction, 1); }

    /** An unchanging copy (a Mutable becomes a plain BlockPos). */
    public BlockPos toImmutable() { return new BlockPos(func_177958_n(), func_177956_o(), func_177952_p()); }

    /** Packs x and z into 26 bits each and y into 12 bits. */
    public long func_218275_a() {
        return ((long) func_177958_n() & 0x3FFFFFFL) << 38 | ((long) func_177952_p() & 0x3FFFFFFL) << 12 | (long) func_177956_o() & 0xFFFL;
    }

    public static BlockPos func_218283_e(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    /** A position whose coordinates can be changed in place. */
    public static class Mutable extends BlockPos {
        public Mutable() {
            super(0, 0, 0);
        }

        public Mutable(int x, int y, int z) {
            super(x, y, z);
        }

        public Mutable func_181079_c(int x, int y, int z) {
            setCoords(x, y, z);
            return this;
        }
    }
}
