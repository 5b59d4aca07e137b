// Stand-in for Minecraft 1.16.5's net.minecraft.world.Blockreader (called members only).
package net.minecraft.world;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.util.math.BlockPos;

/** One column of states indexed by y; air outside it. */
public class Blockreader implements IBlockReader {
    private final BlockState[] column;

    public Blockreader(BlockState[] column) { this.column = column; }

    @Override
    public BlockState func_180495_p(BlockPos pos) {
        int y = pos.func_177956_o();
        return y >= 0 && y < column.length && column[y] != null ? column[y] : Blocks.field_150350_a.func_176223_P();
    }
}
