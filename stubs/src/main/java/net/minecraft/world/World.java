// Stand-in for Minecraft 1.16.5's net.minecraft.world.World (called members only).
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.block.BlockState;
import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.border.WorldBorder;
import net.minecraft.world.chunk.AbstractChunk;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.Heightmap;

/**
 * A world: blocks kept in chunks (default air), tile entities per position, entities by UUID,
 * time, spawn, border, game rules and difficulty. A plain World keeps its own chunks in memory;
 * ServerWorld takes them from its chunk provider.
 */
public abstract class World implements IWorld {
    public static final RegistryKey<World> field_234918_g_ = key("overworld");
    public static final RegistryKey<World> field_234919_h_ = key("the_nether");
    public static final RegistryKey<World> field_234920_i_ = key("the_end");

    /** True on the client side. */
    public final boolean field_72995_K;
    private final RegistryKey<World> dimension;
    private final DimensionType dimensionType;
    private final Map<Long, Chunk> ownChunks = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    private final GameRules rules = new GameRules();
    private Difficulty difficulty = Difficulty.NORMAL;
    private long gameTime;
    private long dayTime;
    private BlockPos spawn = new BlockPos(0, 64, 0);
    private float spawnAngle;

    protected World(RegistryKey<World> dimension, DimensionType dimensionType, boolean remote) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.field_72995_K = remote;
    }

    private static RegistryKey<World> key(String name) {
        return RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation("minecraft", name));
    }

    public RegistryKey<World> func_234923_W_() { return dimension; }

    public DimensionType func_230315_m_() { return dimensionType; }

    public MinecraftServer func_73046_m() { return null; }

    @Override
    public boolean func_201670_d() { return field_72995_K; }

    // ---- chunks and blocks

    /** The chunk holding blocks at these chunk coordinates, made when absent. */
    protected AbstractChunk chunkForBlocks(int chunkX, int chunkZ) {
        return ownChunks.computeIfAbsent(chunkKey(chunkX, chunkZ),
                k -> new Chunk(this, new ChunkPrimer(new ChunkPos(chunkX, chunkZ))));
    }

    /**
     * Puts x in the high 32 bits and z in the low, the reverse of Minecraft's ChunkPos.asLong; for
     * example, chunk (1, 2) gives 0x0000000100000002 here.
     */
    public static long chunkKey(int chunkX, int chunkZ) { return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL); }

    @Override
    public IChunk func_212866_a_(int chunkX, int chunkZ) { return chunkForBlocks(chunkX, chunkZ); }

    @Override
    public boolean func_217354_b(int chunkX, int chunkZ) { return ownChunks.containsKey(chunkKey(chunkX, chunkZ)); }

    @Override
    public BlockState func_180495_p(BlockPos pos) {
        return chunkForBlocks(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4).func_180495_p(pos);
    }

    @Override
    public boolean func_180501_a(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour updates or client syncing happen, unlike
        // Minecraft.
        if (pos.func_177956_o() < 0 || pos.func_177956_o() > 255) return false;
        AbstractChunk chunk = chunkForBlocks(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4);
        return chunk.func_177436_a(pos, state, false) != state;
    }

    @Override
    public TileEntity func_175625_s(BlockPos pos) {
        return chunkForBlocks(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4).func_175625_s(pos);
    }

    @Override
    public int func_201676_a(Heightmap.Type type, int x, int z) {
        return chunkForBlocks(x >> 4, z >> 4).func_201576_a(type, x & 15, z & 15) + 1;
    }

    /** True when no block inside the box blocks movement (fluids and air do not). */
    public boolean func_226665_a__(Entity entity, AxisAlignedBB box) {
        int x0 = (int) Math.floor(box.field_72340_a), x1 = (int) Math.ceil(box.field_72336_d);
        int y0 = Math.max(0, (int) Math.floor(box.field_72338_b)), y1 = Math.min(256, (int) Math.ceil(box.field_72337_e));
        int z0 = (int) Math.floor(box.field_72339_c), z1 = (int) Math.ceil(box.field_72334_f);
        for (int x = x0; x < x1; x++) {
            for (int z = z0; z < z1; z++) {
                for (int y = y0; y < y1; y++) {
                    BlockState state = func_180495_p(new BlockPos(x, y, z));
                    // Each movement-blocking block counts as a full cube, and any block holding a
                    // fluid, such as a waterlogged one, counts as free. Minecraft tests the real
                    // collision shapes, so waterlogged blocks still collide there, and it also
                    // counts collisions with other entities.
                    if (!state.func_196958_f() && state.func_204520_s().func_206888_e() && state.blocksMovement()) return false;
                }
            }
        }
        return true;
    }

    public boolean func_226669_j_(Entity entity) { return func_226665_a__(entity, entity.func_174813_aQ()); }

    /**
     * Minecraft also scales local difficulty by the chunk's inhabited time, the day count and the
     * moon phase; here only the world difficulty is passed on.
     */
    @Override
    public DifficultyInstance func_175649_E(BlockPos pos) { return new DifficultyInstance(difficulty); }

    // ---- entities

    /** Adds the entity to this world (it now reports this world). */
    @Override
    public boolean func_217376_c(Entity entity) {
        // An entity whose UUID is already present replaces the earlier one, and true is still
        // returned, whereas Minecraft's server world refuses a duplicate UUID and returns false.
        entity.field_70170_p = this;
        entities.put(entity.func_110124_au(), entity);
        return true;
    }

    /** Forge: removes the entity from this world. */
    public void removeEntity(Entity entity, boolean keepData) {
        entities.remove(entity.func_110124_au(), entity);
    }

    /** The entities in this world that are not removed. */
    public Collection<Entity> entities() {
        entities.values().removeIf(e -> e.field_70128_L);
        return Collections.unmodifiableCollection(new ArrayList<>(entities.values()));
    }

    public Entity entity(UUID id) {
        Entity e = entities.get(id);
        return e == null || e.field_70128_L ? null : e;
    }

    public List<Entity> func_175674_a(Entity except, AxisAlignedBB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities()) if (e != except && intersects(e.func_174813_aQ(), box) && (filter == null || filter.test(e))) found.add(e);
        return found;
    }

    public <T extends Entity> List<T> func_175647_a(Class<? extends T> type, AxisAlignedBB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities()) {
            if (type.isInstance(e) && intersects(e.func_174813_aQ(), box)) {
                T t = type.cast(e);
                if (filter == null || filter.test(t)) found.add(t);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> func_217357_a(Class<? extends T> type, AxisAlignedBB box) { return func_175647_a(type, box, null); }

    private static boolean intersects(AxisAlignedBB a, AxisAlignedBB b) {
        return a.field_72340_a < b.field_72336_d && a.field_72336_d > b.field_72340_a && a.field_72338_b < b.field_72337_e
                && a.field_72337_e > b.field_72338_b && a.field_72339_c < b.field_72334_f && a.field_72334_f > b.field_72339_c;
    }

    // ---- time, spawn, border, rules, difficulty

    public long func_82737_E() { return gameTime; }

    public long func_72820_D() { return dayTime; }

    /** Advances game time and day time by one tick. */
    public void advanceTime() {
        gameTime++;
        dayTime++;
    }

    public void setTimes(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /**
     * Decides by day time alone (13000 gives 13000 % 24000 = 13000, so night), whereas Minecraft
     * tests how dark the sky is and always reports false in dimensions with fixed time.
     */
    public boolean func_226690_K_() { return dayTime % 24000L < 12000L; }

    public BlockPos func_241135_u_() { return spawn; }

    public float spawnAngle() { return spawnAngle; }

    public void func_241124_a__(BlockPos pos, float angle) {
        this.spawn = new BlockPos(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
        this.spawnAngle = angle;
    }

    public WorldBorder func_175723_af() { return border; }

    public GameRules func_82736_K() { return rules; }

    public Difficulty func_175659_aa() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + dimension.func_240901_a_() + "]"; }
}
