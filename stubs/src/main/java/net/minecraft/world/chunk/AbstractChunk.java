// Shared block, tile entity and heightmap storage of the chunk stand-ins (ChunkPrimer, Chunk).
package net.minecraft.world.chunk;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.fluid.FluidState;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.gen.Heightmap;

/** Sixteen lazily made 16x16x16 sections (null: all air), tile entities by position. */
public abstract class AbstractChunk implements IChunk {
    protected final ChunkPos pos;
    protected BlockState[][] sections;
    protected Map<BlockPos, TileEntity> tiles;
    protected ChunkStatus status;
    protected volatile boolean modified;
    /** The world tile entities are bound to; null while unknown. */
    protected World world;

    protected AbstractChunk(ChunkPos pos, BlockState[][] sections, Map<BlockPos, TileEntity> tiles, ChunkStatus status) {
        this.pos = pos;
        this.sections = sections;
        this.tiles = tiles;
        this.status = status;
    }

    protected AbstractChunk(ChunkPos pos) {
        this(pos, new BlockState[16][], new LinkedHashMap<>(), ChunkStatus.EMPTY);
    }

    @Override
    public ChunkPos func_76632_l() { return pos; }

    public World world() { return world; }

    public void bindWorld(World world) {
        this.world = world;
        for (Map.Entry<BlockPos, TileEntity> e : tiles.entrySet()) e.getValue().setWorldAndPos(world, e.getKey());
    }

    @Override
    public ChunkStatus status() { return status; }

    public void setStatus(ChunkStatus status) { this.status = status; }

    /** The stored state at local (x, y, z); air when out of range or unset. */
    public BlockState stateAt(int x, int y, int z) {
        if (y < 0 || y > 255) return Blocks.field_150350_a.func_176223_P();
        BlockState[] section = sections[y >> 4];
        BlockState state = section == null ? null : section[((y & 15) << 8) | ((z & 15) << 4) | (x & 15)];
        return state == null ? Blocks.field_150350_a.func_176223_P() : state;
    }

    /** Stores without touching tile entities; returns the previous state. */
    public BlockState putState(int x, int y, int z, BlockState state) {
        if (y < 0 || y > 255) return Blocks.field_150350_a.func_176223_P();
        BlockState previous = stateAt(x, y, z);
        BlockState[] section = sections[y >> 4];
        if (section == null) {
            if (state.func_196958_f()) return previous;
            section = sections[y >> 4] = new BlockState[4096];
        }
        section[((y & 15) << 8) | ((z & 15) << 4) | (x & 15)] = state;
        modified = true;
        return previous;
    }

    @Override
    public BlockState func_180495_p(BlockPos p) { return stateAt(p.func_177958_n() & 15, p.func_177956_o(), p.func_177952_p() & 15); }

    @Override
    public FluidState func_204610_c(BlockPos p) { return func_180495_p(p).func_204520_s(); }

    /**
     * Minecraft's Chunk returns null when the state is unchanged and runs the old block's replace
     * and the new block's add callbacks; this returns the previous state, runs neither and ignores
     * isMoving.
     */
    @Override
    public BlockState func_177436_a(BlockPos p, BlockState state, boolean isMoving) {
        BlockPos at = new BlockPos(p.func_177958_n(), p.func_177956_o(), p.func_177952_p());
        BlockState previous = putState(at.func_177958_n() & 15, at.func_177956_o(), at.func_177952_p() & 15, state);
        if (previous == state) return previous;
        if (previous.func_177230_c() != state.func_177230_c()) tiles.remove(at);
        if (state.func_177230_c().hasTileEntity(state) && !tiles.containsKey(at)) {
            TileEntity tile = state.func_177230_c().createTileEntity(state, world);
            if (tile != null) putTileEntity(at, tile);
        }
        return previous;
    }

    @Override
    public TileEntity func_175625_s(BlockPos p) {
        return tiles.get(new BlockPos(p.func_177958_n(), p.func_177956_o(), p.func_177952_p()));
    }

    @Override
    public void putTileEntity(BlockPos p, TileEntity tile) {
        BlockPos at = new BlockPos(p.func_177958_n(), p.func_177956_o(), p.func_177952_p());
        tile.setWorldAndPos(world, at);
        tiles.put(at, tile);
        modified = true;
    }

    @Override
    public void removeTileEntity(BlockPos p) {
        if (tiles.remove(new BlockPos(p.func_177958_n(), p.func_177956_o(), p.func_177952_p())) != null) modified = true;
    }

    @Override
    public Set<BlockPos> func_203066_o() { return Collections.unmodifiableSet(tiles.keySet()); }

    public Map<BlockPos, TileEntity> tileEntities() { return tiles; }

    @Override
    public void func_177427_f(boolean modified) { this.modified = modified; }

    public boolean isModified() { return modified; }

    /**
     * Scans the column on each call, where Minecraft's chunks keep heightmaps that their block
     * writes update.
     */
    @Override
    public int func_201576_a(Heightmap.Type type, int localX, int localZ) {
        for (int y = 255; y >= 0; y--) {
            if (sections[y >> 4] != null && type.counts(stateAt(localX, y, localZ))) return y;
        }
        return -1;
    }

    /** Raw section arrays (index y >> 4), shared with a Chunk made from this one. */
    public BlockState[][] sections() { return sections; }
}
