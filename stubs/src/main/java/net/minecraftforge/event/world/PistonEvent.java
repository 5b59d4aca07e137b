// Stand-in for Forge 1.16.5's net.minecraftforge.event.world.PistonEvent.
package net.minecraftforge.event.world;

import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorld;
import net.minecraftforge.eventbus.api.Cancelable;

public class PistonEvent extends BlockEvent {
    private final Direction direction;

    /**
     * Unlike Forge's, this stub constructor takes no move type (extend or retract).
     */
    public PistonEvent(IWorld world, BlockPos pos, Direction direction) {
        super(world, pos, world.func_180495_p(pos));
        this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    @Cancelable
    public static class Pre extends PistonEvent {
        public Pre(IWorld world, BlockPos pos, Direction direction) {
            super(world, pos, direction);
        }
    }
}
