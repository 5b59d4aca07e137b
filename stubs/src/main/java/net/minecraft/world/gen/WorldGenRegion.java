// Stand-in for Minecraft 1.16.5's net.minecraft.world.gen.WorldGenRegion (called members only).
package net.minecraft.world.gen;

import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.ISeedReader;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.server.ServerWorld;

/**
 * The world as a chunk being generated sees it: its own chunk plus neighbours, which are brought
 * to at least the carvers step when touched. Block writes land in those chunks.
 */
public class WorldGenRegion implements ISeedReader {
    private final ServerWorld world;
    private final IChunk main;
    private final int mainX;
    private final int mainZ;

    public WorldGenRegion(ServerWorld world, IChunk main) {
        this.world = world;
        this.main = main;
        this.mainX = main.func_76632_l().field_77276_a;
        this.mainZ = main.func_76632_l().field_77275_b;
    }

    public int func_201679_a() { return mainX; }

    public int func_201680_b() { return mainZ; }

    @Override
    public ServerWorld func_201672_e() { return world; }

    @Override
    public long func_72905_C() { return world.func_72905_C(); }

    @Override
    public IChunk func_212866_a_(int chunkX, int chunkZ) {
        if (chunkX == mainX && chunkZ == mainZ) return main;
        // Minecraft's region holds only a fixed set of already generated chunks and throws for any
        // other; this one loads or generates any chunk up to the carvers step through the world.
        return world.func_72863_F().getChunk(chunkX, chunkZ, ChunkStatus.CARVERS, true);
    }

    @Override
    public boolean func_217354_b(int chunkX, int chunkZ) { return Math.abs(chunkX - mainX) <= 1 && Math.abs(chunkZ - mainZ) <= 1; }

    private IChunk chunkAt(BlockPos pos) { return func_212866_a_(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4); }

    @Override
    public BlockState func_180495_p(BlockPos pos) { return chunkAt(pos).func_180495_p(pos); }

    @Override
    public boolean func_180501_a(BlockPos pos, BlockState state, int flags) {
        if (pos.func_177956_o() < 0 || pos.func_177956_o() > 255) return false;
        chunkAt(pos).func_177436_a(pos, state, false);
        return true;
    }

    @Override
    public TileEntity func_175625_s(BlockPos pos) { return chunkAt(pos).func_175625_s(pos); }

    @Override
    public boolean func_217376_c(Entity entity) { return world.func_217376_c(entity); }

    @Override
    public int func_201676_a(Heightmap.Type type, int x, int z) {
        return func_212866_a_(x >> 4, z >> 4).func_201576_a(type, x & 15, z & 15) + 1;
    }

    @Override
    public DifficultyInstance func_175649_E(BlockPos pos) { return world.func_175649_E(pos); }

    /** The generator's biome at a block position. */
    public Biome func_226691_t_(BlockPos pos) {
        return world.func_72863_F().func_201711_g().func_202090_b()
                .func_225526_b_(pos.func_177958_n() >> 2, pos.func_177956_o() >> 2, pos.func_177952_p() >> 2);
    }
}
