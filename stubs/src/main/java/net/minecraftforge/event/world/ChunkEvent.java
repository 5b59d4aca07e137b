// Stand-in for Forge 1.16.5's net.minecraftforge.event.world.ChunkEvent.
package net.minecraftforge.event.world;

import net.minecraft.world.IWorld;
import net.minecraft.world.chunk.AbstractChunk;
import net.minecraft.world.chunk.IChunk;

public class ChunkEvent extends WorldEvent {
    private final IChunk chunk;

    public ChunkEvent(IChunk chunk, IWorld world) {
        super(world);
        this.chunk = chunk;
    }

    public IChunk getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        /** The world is the one the chunk is bound to. */
        public Load(IChunk chunk) {
            super(chunk, chunk instanceof AbstractChunk c ? c.world() : null);
        }

        public Load(IChunk chunk, IWorld world) {
            super(chunk, world);
        }
    }
}
