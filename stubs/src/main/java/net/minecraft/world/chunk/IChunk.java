// Stand-in for Minecraft 1.16.5's net.minecraft.world.chunk.IChunk (called members only).
package net.minecraft.world.chunk;

import java.util.Set;

import net.minecraft.block.BlockState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.gen.Heightmap;

/** A 16x256x16 column of blocks with its tile entities. */
public interface IChunk extends IBlockReader {
    ChunkPos func_76632_l();

    /** Stores the state (a copy of the position is kept) and returns the previous state. */
    BlockState func_177436_a(BlockPos pos, BlockState state, boolean isMoving);

    /** Positions of the tile entities held. */
    Set<BlockPos> func_203066_o();

    void func_177427_f(boolean modified);

    /** The y of the topmost block that counts for the heightmap type, -1 when none (local x/z). */
    int func_201576_a(Heightmap.Type type, int localX, int localZ);

    ChunkStatus status();

    void putTileEntity(BlockPos pos, TileEntity tile);

    void removeTileEntity(BlockPos pos);
}
