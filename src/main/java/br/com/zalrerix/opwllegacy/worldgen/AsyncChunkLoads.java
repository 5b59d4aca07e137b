/*
 * Asks the world's chunk provider, through a mixin accessor, for a chunk at full status and
 * returns the future of that request. It must run on the server thread. A runtime or linkage
 * failure while issuing the request is returned as an exceptionally completed future instead of
 * being thrown.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.compat.mixin.ChunkFutureAccessMixin;

import com.mojang.datafixers.util.Either;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.server.ChunkHolder;
import net.minecraft.world.server.ServerWorld;

/** Requests full chunks from the server chunk provider without blocking the server thread. */
public final class AsyncChunkLoads {
    private AsyncChunkLoads() {
    }

    public static CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>> request(
            final ServerWorld level, final int x, final int z) {
        // A null world or a call off the server thread throws IllegalStateException directly
        // rather than being wrapped.
        if (level == null || !level.func_73046_m().func_213162_bc()) {
            throw new IllegalStateException("OPWL chunk preparation requires the server thread");
        }
        try {
            // The identity thenApply returns a dependent future, so cancelling what the caller
            // holds does not cancel the provider's own future.
            return ((ChunkFutureAccessMixin) level.func_72863_F())
                    .opwllegacy$requestChunk(x, z, ChunkStatus.field_222617_m, true)
                    .thenApply(result -> result);
        } catch (final RuntimeException | LinkageError failure) {
            final CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>> failed = new CompletableFuture<>();
            failed.completeExceptionally(failure);
            return failed;
        }
    }
}
