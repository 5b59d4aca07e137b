// Stand-in for Minecraft 1.16.5's net.minecraft.world.border.WorldBorder (called members only).
package net.minecraft.world.border;

import net.minecraft.util.math.BlockPos;

/** A square border: centre and side length. */
public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 6.0E7;

    public void func_177739_c(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    /**
     * Minecraft's WorldBorder tells listeners of centre and size changes; these setters do not.
     */
    public void func_177750_a(double size) { this.size = size; }

    public double size() { return size; }

    public double centerX() { return centerX; }

    public double centerZ() { return centerZ; }

    public boolean contains(double x, double z) {
        return Math.abs(x - centerX) <= size / 2 && Math.abs(z - centerZ) <= size / 2;
    }

    public boolean contains(BlockPos pos) { return contains(pos.func_177958_n() + 0.5, pos.func_177952_p() + 0.5); }
}
