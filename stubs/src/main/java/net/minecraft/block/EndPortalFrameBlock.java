// Stand-in for Minecraft 1.16.5's net.minecraft.block.EndPortalFrameBlock (called members only).
package net.minecraft.block;

import net.minecraft.state.BooleanProperty;
import net.minecraft.state.DirectionProperty;
import net.minecraft.state.StateContainer;
import net.minecraft.util.Direction;

public class EndPortalFrameBlock extends Block {
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    /** Holds an eye. */
    public static final BooleanProperty field_176507_b = BooleanProperty.create("eye");

    public EndPortalFrameBlock(AbstractBlock.Properties properties) {
        super(properties);
        // Minecraft's own constructor also sets the default facing to north; this stub sets only
        // the eye to false.
        func_180632_j(func_176223_P().func_206870_a(field_176507_b, false));
    }

    @Override
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {
        builder.func_206894_a(FACING, field_176507_b);
    }
}
