// Stand-in for Minecraft 1.16.5's net.minecraft.util.math.RayTraceContext (called members only).
package net.minecraft.util.math;

public class RayTraceContext {
    /** Which fluids stop a ray: none, source blocks only, or any fluid. */
    public enum FluidMode {
        NONE, SOURCE_ONLY, ANY
    }
}
