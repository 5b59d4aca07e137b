/*
 * Holds a per-thread generation context of a seed and a layer, and rewrites the block states
 * requested for red-line columns while that context is set. enter installs a context and returns a
 * Scope whose close restores the context that was set before it, so scopes nest and suit
 * try-with-resources. With no scope open on the calling thread, filter and filterChunk return the
 * requested state unchanged.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;

public final class RedLineOverride {
    private static final ThreadLocal<Context> CONTEXT = new ThreadLocal<>();

    private RedLineOverride() {
    }

    public static Scope enter(long seed) {
        return enter(seed, 0);
    }

    public static Scope enter(long seed, int layer) {
        // Only layers -2 to 1 are accepted; filter shifts y by layer * 256.
        if (layer < -2 || layer > 1) {
            throw new IllegalArgumentException("Unsupported generation page");
        }
        return new Scope(new Context(seed, layer));
    }

    public static boolean isProtectedDeepColumn(int x, int z) {
        return OnePieceGeography.isRedLine(x) && !fishmanReserved(x, z);
    }

    private static boolean fishmanReserved(int x, int z) {
        return IslandCatalog.byId("fishman_island")
                .map(island -> island.contains(x, z, 256)).orElse(false);
    }

    public static BlockState filter(BlockPos position, BlockState requested) {
        Context context = CONTEXT.get();
        // Columns covered by the fishman_island entry keep the requested state even on the red
        // line.
        if (context == null || !OnePieceGeography.isRedLine(position.func_177958_n())
                || fishmanReserved(position.func_177958_n(), position.func_177952_p())) {
            return requested;
        }
        // Below layer 0 every red-line block becomes one fixed state; otherwise the state is
        // rebuilt from the column's terrain height and water level.
        if (context.layer < 0) {
            return Blocks.field_150348_b.func_176223_P();
        }
        int surface = OnePieceGeography.terrainHeight(context.seed,
                position.func_177958_n(), position.func_177952_p());
        int water = OnePieceGeography.isReverseChannel(position.func_177958_n(),
                position.func_177952_p())
                ? OnePieceGeography.reverseChannelWaterLevel(context.seed,
                position.func_177958_n(), position.func_177952_p()) : OnePieceGeography.SEA_LEVEL;
        // On layer 1, y = 10 is evaluated as column height 266.
        return OnePieceChunkGenerator.stateForColumn(
                true, surface, water, position.func_177956_o() + context.layer * 256);
    }

    public static BlockState filterChunk(BlockPos position, BlockState requested,
                                         ChunkPos chunk) {
        if (CONTEXT.get() == null) {
            return requested;
        }
        // The low four bits rebuild an absolute position inside this chunk: x = -3 gives 13, added
        // to the chunk's starting x.
        return filter(new BlockPos(
                chunk.func_180334_c() + (position.func_177958_n() & 15),
                position.func_177956_o(),
                chunk.func_180333_d() + (position.func_177952_p() & 15)), requested);
    }

    private static final class Context {
        final long seed;
        final int layer;

        Context(long seed, int layer) {
            this.seed = seed;
            this.layer = layer;
        }
    }

    public static final class Scope implements AutoCloseable {
        /**
         * Field initializers run before the constructor body, so this captures the context that
         * was active before this scope replaces it.
         */
        private final Context previous = CONTEXT.get();

        private Scope(Context context) {
            CONTEXT.set(context);
        }

        @Override
        public void close() {
            if (previous == null) {
                CONTEXT.remove();
            } else {
                CONTEXT.set(previous);
            }
        }
    }
}
