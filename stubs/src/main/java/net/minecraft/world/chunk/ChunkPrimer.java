// Stand-in for Minecraft 1.16.5's net.minecraft.world.chunk.ChunkPrimer (called members only).
package net.minecraft.world.chunk;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;

/** A chunk being generated (or read back from a save) before it becomes a full Chunk. */
public class ChunkPrimer extends AbstractChunk {
    /** Saved entity tags to be spawned when the chunk becomes full. */
    private final List<CompoundNBT> entityTags = new ArrayList<>();

    public ChunkPrimer(ChunkPos pos) {
        super(pos);
    }

    /** Declared here (not only inherited) so that mixins can target the primer's block writes. */
    @Override
    public BlockState func_177436_a(BlockPos pos, BlockState state, boolean isMoving) {
        return super.func_177436_a(pos, state, isMoving);
    }

    public List<CompoundNBT> entityTags() { return entityTags; }
}
