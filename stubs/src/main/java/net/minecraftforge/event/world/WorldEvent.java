// Stand-in for Forge 1.16.5's net.minecraftforge.event.world.WorldEvent and its load/unload/save/spawn events.
package net.minecraftforge.event.world;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IWorld;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class WorldEvent extends Event {
    private final IWorld world;

    public WorldEvent(IWorld world) {
        this.world = world;
    }

    public IWorld getWorld() {
        return world;
    }

    public static class Load extends WorldEvent {
        public Load(IWorld world) {
            super(world);
        }
    }

    public static class Unload extends WorldEvent {
        public Unload(IWorld world) {
            super(world);
        }
    }

    public static class Save extends WorldEvent {
        public Save(IWorld world) {
            super(world);
        }
    }

    /** The world's spawn settings as this event hands them out. */
    public interface SpawnSettings {
        void func_176143_a(BlockPos pos, float angle);
    }

    /** Cancelled when a listener has set the spawn itself: the server then skips its own search. */
    @Cancelable
    public static class CreateSpawnPosition extends WorldEvent {
        public CreateSpawnPosition(IWorld world) {
            super(world);
        }

        public SpawnSettings getSettings() {
            return (pos, angle) -> ((ServerWorld) getWorld()).func_241124_a__(pos, angle);
        }
    }
}
