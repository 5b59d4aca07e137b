// Stand-in for Minecraft 1.16.5's net.minecraft.fluid.Fluid (a fluid kind: empty, water or lava).
package net.minecraft.fluid;

import net.minecraft.util.ResourceLocation;

public class Fluid {
    private final ResourceLocation name;
    private final FluidState defaultState;

    public Fluid(ResourceLocation name) {
        this.name = name;
        this.defaultState = new FluidState(this, name.func_110623_a().equals("empty") ? 0 : 8, false);
    }

    public ResourceLocation getName() { return name; }
    public FluidState getDefaultState() { return defaultState; }
    @Override public String toString() { return name.toString(); }
}
