// Stand-in for Minecraft 1.16.5's net.minecraft.fluid.Fluids (called members only).
package net.minecraft.fluid;

import net.minecraft.util.ResourceLocation;

public final class Fluids {
    /**
     * This stub has no flowing water or lava fluids.
     */
    public static final Fluid EMPTY = new Fluid(new ResourceLocation("empty"));
    /** Water. */
    public static final FlowingFluid field_204546_a = new FlowingFluid(new ResourceLocation("water"));
    public static final FlowingFluid LAVA = new FlowingFluid(new ResourceLocation("lava"));

    private Fluids() {}
}
