// Stand-in for Minecraft 1.16.5's net.minecraft.world.server.ChunkHolder (called members only).
package net.minecraft.world.server;

public final class ChunkHolder {
    private ChunkHolder() {}

    /** Why a chunk request failed. */
    public interface IChunkLoadingError {
        IChunkLoadingError UNLOADED = new IChunkLoadingError() {
            @Override
            public String toString() { return "UNLOADED"; }
        };
    }
}
