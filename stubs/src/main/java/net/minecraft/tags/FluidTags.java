// Stand-in for Minecraft 1.16.5's net.minecraft.tags.FluidTags (called members only).
package net.minecraft.tags;

import net.minecraft.fluid.Fluid;
import net.minecraft.fluid.Fluids;

public final class FluidTags {
    /** Water. */
    public static final ITag<Fluid> field_206959_a = fluid -> fluid == Fluids.field_204546_a;
    public static final ITag<Fluid> LAVA = fluid -> fluid == Fluids.LAVA;

    private FluidTags() {}
}
