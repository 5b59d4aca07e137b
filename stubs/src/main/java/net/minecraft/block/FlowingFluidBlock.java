// Stand-in for Minecraft 1.16.5's net.minecraft.block.FlowingFluidBlock (a water or lava block).
package net.minecraft.block;

import net.minecraft.fluid.FlowingFluid;
import net.minecraft.fluid.FluidState;

public class FlowingFluidBlock extends Block {
    private final FlowingFluid fluid;

    public FlowingFluidBlock(FlowingFluid fluid, AbstractBlock.Properties properties) {
        super(properties);
        this.fluid = fluid;
    }

    public FlowingFluid getFluid() { return fluid; }

    @Override
    public FluidState func_204507_t(BlockState state) {
        // Always the source state: vanilla reads a level property to pick flowing states, and this
        // block has none.
        return fluid.func_207204_a(false);
    }
}
