// Stand-in for Minecraft 1.16.5's net.minecraft.block.LadderBlock (called members only).
package net.minecraft.block;

import net.minecraft.state.DirectionProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.util.Direction;

public class LadderBlock extends Block {
    /** Facing. */
    public static final DirectionProperty field_176382_a = DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    public LadderBlock(AbstractBlock.Properties properties) {
        super(properties);
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        // Only facing here; vanilla ladders also have a waterlogged property.
        builder.func_206894_a(field_176382_a);
    }
}
