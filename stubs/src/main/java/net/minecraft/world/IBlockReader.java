// Stand-in for Minecraft 1.16.5's net.minecraft.world.IBlockReader (called members only).
package net.minecraft.world;

import net.minecraft.block.BlockState;
import net.minecraft.fluid.FluidState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;

/** Read access to blocks. */
public interface IBlockReader {
    BlockState func_180495_p(BlockPos pos);

    default TileEntity func_175625_s(BlockPos pos) { return null; }

    default FluidState func_204610_c(BlockPos pos) { return func_180495_p(pos).func_204520_s(); }
}
