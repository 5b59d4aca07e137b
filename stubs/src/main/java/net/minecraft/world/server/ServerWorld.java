// Stand-in for Minecraft 1.16.5's net.minecraft.world.server.ServerWorld (called members only).
package net.minecraft.world.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.DimensionType;
import net.minecraft.world.GameRules;
import net.minecraft.world.ISeedReader;
import net.minecraft.world.World;
import net.minecraft.world.chunk.AbstractChunk;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraft.world.storage.DimensionSavedDataManager;
import net.minecraft.world.storage.FolderName;

/**
 * A server world. Its folder is the world root for the overworld, DIM-1 / DIM1 for the nether and
 * the end, dimensions/<ns>/<path> otherwise; chunks live in <folder>/region, saved data in
 * <folder>/data. Reading a block loads (or generates) its chunk fully.
 */
public class ServerWorld extends World implements ISeedReader {
    private final MinecraftServer server;
    private final Path folder;
    private final ServerChunkProvider chunks;
    private final DimensionSavedDataManager savedData;
    private final TemplateManager templates = new TemplateManager();

    public ServerWorld(MinecraftServer server, RegistryKey<World> key, DimensionType type, ChunkGenerator generator) {
        super(key, type, false);
        this.server = server;
        Path root = server.func_240776_a_(FolderName.field_237253_i_);
        ResourceLocation id = key.func_240901_a_();
        this.folder = key.equals(World.field_234918_g_) ? root
                : key.equals(World.field_234919_h_) ? root.resolve("DIM-1")
                : key.equals(World.field_234920_i_) ? root.resolve("DIM1")
                : root.resolve("dimensions").resolve(id.func_110624_b()).resolve(id.func_110623_a());
        this.chunks = new ServerChunkProvider(this, generator, folder.resolve("region"));
        // The public manager also takes a data fixer and upgrades older saved data on load. This
        // one gets only the folder and reads data as it stands.
        this.savedData = new DimensionSavedDataManager(folder.resolve("data").toFile());
    }

    @Override
    public MinecraftServer func_73046_m() { return server; }

    @Override
    public ServerWorld func_201672_e() { return this; }

    public ServerChunkProvider func_72863_F() { return chunks; }

    /** The world's seed (its generator's). */
    @Override
    public long func_72905_C() { return chunks.func_201711_g().seed(); }

    public DimensionSavedDataManager func_217481_x() { return savedData; }

    public TemplateManager func_184163_y() { return templates; }

    /** This world's folder. */
    public Path folder() { return folder; }

    @Override
    protected AbstractChunk chunkForBlocks(int chunkX, int chunkZ) {
        return (AbstractChunk) chunks.getChunk(chunkX, chunkZ, ChunkStatus.field_222617_m, true);
    }

    @Override
    public IChunk func_212866_a_(int chunkX, int chunkZ) { return chunkForBlocks(chunkX, chunkZ); }

    @Override
    public boolean func_217354_b(int chunkX, int chunkZ) { return chunks.func_225313_a(chunkX, chunkZ) != null; }

    /** Game rules are the server's: the overworld's. */
    @Override
    public GameRules func_82736_K() {
        ServerWorld overworld = key().equals(World.field_234918_g_) ? null : server.func_71218_a(World.field_234918_g_);
        return overworld == null ? super.func_82736_K() : overworld.func_82736_K();
    }

    private RegistryKey<World> key() { return func_234923_W_(); }

    public Entity func_217461_a(UUID id) { return entity(id); }

    /** Adds a (respawned or arriving) player. */
    public void func_217446_a(ServerPlayerEntity player) { func_217376_c(player); }

    public List<ServerPlayerEntity> players() {
        List<ServerPlayerEntity> players = new ArrayList<>();
        for (Entity e : entities()) if (e instanceof ServerPlayerEntity) players.add((ServerPlayerEntity) e);
        return players;
    }

    /** One tick: time advances. */
    public void tick() { advanceTime(); }

    /** Writes changed chunks and dirty saved data. */
    public void save() {
        chunks.save();
        savedData.func_212775_b();
    }
}
