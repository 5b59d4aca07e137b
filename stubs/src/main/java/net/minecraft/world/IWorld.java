// Stand-in for Minecraft 1.16.5's net.minecraft.world.IWorld (called members only).
package net.minecraft.world;

import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.Heightmap;

/** Read and write access to blocks, entities and chunks of a world or a generation region. */
public interface IWorld extends IBlockReader {
    boolean func_180501_a(BlockPos pos, BlockState state, int flags);

    boolean func_217376_c(Entity entity);

    IChunk func_212866_a_(int chunkX, int chunkZ);

    boolean func_217354_b(int chunkX, int chunkZ);

    /** One above the topmost block of the column that counts for the type. */
    int func_201676_a(Heightmap.Type type, int x, int z);

    DifficultyInstance func_175649_E(BlockPos pos);

    default boolean func_175623_d(BlockPos pos) { return func_180495_p(pos).func_196958_f(); }

    default boolean func_201670_d() { return false; }
}
