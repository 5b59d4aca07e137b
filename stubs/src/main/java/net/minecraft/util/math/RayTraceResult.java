// Stand-in for Minecraft 1.16.5's net.minecraft.util.math.RayTraceResult (what a ray hit, and where).
package net.minecraft.util.math;

import net.minecraft.util.math.vector.Vector3d;

public class RayTraceResult {
    public enum Type {
        MISS, BLOCK, ENTITY
    }

    private final Type type;
    private final Vector3d hit;
    private final BlockPos pos;

    public RayTraceResult(Type type, Vector3d hit, BlockPos pos) {
        this.type = type;
        this.hit = hit;
        this.pos = pos;
    }

    public Type func_216346_c() { return type; }
    public Vector3d func_216347_e() { return hit; }
    /** The block hit (for BLOCK results). */
    public BlockPos getPos() { return pos; }
}
