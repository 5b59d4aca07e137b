package br.com.zalrerix.opwllegacy.compat.mixin;

import com.mojang.datafixers.util.Either;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.server.ChunkHolder;
import net.minecraft.world.server.ServerChunkProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Narrow access to the existing server chunk future path.
 *
 * <p>This interface exposes the vanilla chunk future request rather than
 * bypassing or replacing that machinery.
 */
@Mixin(ServerChunkProvider.class)
public interface ChunkFutureAccessMixin {

    /**
     * Invoker for getChunkFutureMainThread. The future completes with either the chunk or a
     * loading error.
     */
    @Invoker("getChunkFutureMainThread")
    CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>> opwllegacy$requestChunk(
            int chunkX, int chunkZ, ChunkStatus status, boolean canSynchronous);
}
