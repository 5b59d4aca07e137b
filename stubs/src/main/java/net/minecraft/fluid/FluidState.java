// Stand-in for Minecraft 1.16.5's net.minecraft.fluid.FluidState (called members only).
package net.minecraft.fluid;

import net.minecraft.tags.ITag;

public class FluidState {
    private final Fluid fluid;
    private final int level;
    private final boolean falling;

    /**
     * Built directly here, while in the game fluid states come from the fluid's state container.
     */
    public FluidState(Fluid fluid, int level, boolean falling) {
        this.fluid = fluid;
        this.level = level;
        this.falling = falling;
    }

    public Fluid getFluid() { return fluid; }
    public int getLevel() { return level; }
    public boolean isFalling() { return falling; }

    public boolean func_206888_e() { return fluid == Fluids.EMPTY; }

    public boolean func_206884_a(ITag<Fluid> tag) { return tag.contains(fluid); }

    @Override public String toString() { return fluid + "[level=" + level + ",falling=" + falling + "]"; }
}
