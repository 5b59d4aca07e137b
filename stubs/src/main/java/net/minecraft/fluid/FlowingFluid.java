// Stand-in for Minecraft 1.16.5's net.minecraft.fluid.FlowingFluid (a fluid with source states).
package net.minecraft.fluid;

import net.minecraft.util.ResourceLocation;

public class FlowingFluid extends Fluid {
    private final FluidState fallingSource;

    public FlowingFluid(ResourceLocation name) {
        super(name);
        this.fallingSource = new FluidState(this, 8, true);
    }

    /** The source state, falling or not. */
    public FluidState func_207204_a(boolean falling) {
        return falling ? fallingSource : getDefaultState();
    }
}
