// Stand-in for Minecraft 1.16.5's net.minecraft.world.server.ServerChunkProvider (called members only).
package net.minecraft.world.server;

import com.mojang.datafixers.util.Either;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeManager;
import net.minecraft.world.chunk.AbstractChunk;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.chunk.storage.ChunkSerializer;
import net.minecraft.world.chunk.storage.RegionFiles;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.GenerationStage;
import net.minecraft.world.gen.WorldGenRegion;
import net.minecraft.world.gen.feature.structure.StructureManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.ChunkEvent;

/**
 * Loads and generates a world's chunks on the calling (server) thread. A requested chunk is read
 * from the world's region folder when saved there (ChunkSerializer.read), otherwise made by the
 * generator, step by step up to the requested status: fill, surface, carving (air, liquid),
 * decoration through a WorldGenRegion, mob spawning. A chunk reaching the full status becomes a
 * Chunk of the world (ChunkEvent.Load is posted). Chunks stay loaded; tickets are recorded.
 */
public class ServerChunkProvider {
    private final ServerWorld world;
    private final ChunkGenerator generator;
    private final Path regionFolder;
    private final StructureManager structures;
    private final BiomeManager biomes;
    private final Map<Long, Chunk> loaded = new LinkedHashMap<>();
    private final Map<Long, ChunkPrimer> primers = new HashMap<>();
    private final Set<Long> working = new HashSet<>();
    private final Map<Long, List<Object[]>> tickets = new HashMap<>();
    /** Full chunks whose saved form lists entities (re-saved so that leavers are dropped). */
    private final Set<Long> entityChunks = new HashSet<>();

    public ServerChunkProvider(ServerWorld world, ChunkGenerator generator, Path regionFolder) {
        this.world = world;
        this.generator = generator;
        this.regionFolder = regionFolder;
        this.structures = new StructureManager(world);
        this.biomes = new BiomeManager(generator.func_202090_b());
    }

    public ChunkGenerator func_201711_g() { return generator; }

    public ServerWorld world() { return world; }

    /** The full chunk if loaded, else null. */
    public Chunk func_225313_a(int chunkX, int chunkZ) { return loaded.get(World.chunkKey(chunkX, chunkZ)); }

    public Collection<Chunk> loadedChunks() { return new ArrayList<>(loaded.values()); }

    /**
     * The chunk at least at the status (a full Chunk for the full status), loading or generating
     * it when create is true; null when absent and create is false. A chunk asked for while its
     * own generation runs is handed out as it stands.
     */
    public IChunk getChunk(int chunkX, int chunkZ, ChunkStatus status, boolean create) {
        long key = World.chunkKey(chunkX, chunkZ);
        Chunk full = loaded.get(key);
        if (full != null) return full;
        ChunkPrimer primer = primers.get(key);
        if (primer == null) {
            if (!create) return null;
            primer = readSaved(chunkX, chunkZ);
            if (primer == null) {
                primer = new ChunkPrimer(new ChunkPos(chunkX, chunkZ));
                primer.bindWorld(world);
            }
            primers.put(key, primer);
        }
        if (primer.status().isAtLeast(status) && status != ChunkStatus.field_222617_m) return primer;
        if (!create || !working.add(key)) return primer;
        try {
            advance(primer, status);
        } finally {
            working.remove(key);
        }
        if (!primer.status().isAtLeast(ChunkStatus.field_222617_m)) return primer;
        primers.remove(key);
        Chunk chunk = new Chunk(world, primer);
        loaded.put(key, chunk);
        if (!primer.entityTags().isEmpty()) entityChunks.add(key);
        for (CompoundNBT tag : primer.entityTags()) {
            EntityType.func_220330_a(tag, world).ifPresent(e -> {
                if (world.entity(e.func_110124_au()) == null) world.func_217376_c(e);
            });
        }
        primer.entityTags().clear();
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, world));
        return chunk;
    }

    private ChunkPrimer readSaved(int chunkX, int chunkZ) {
        try {
            CompoundNBT tag = RegionFiles.read(regionFolder, chunkX, chunkZ);
            return tag == null ? null : ChunkSerializer.read(world, world.func_184163_y(), null, new ChunkPos(chunkX, chunkZ), tag);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read chunk " + chunkX + ", " + chunkZ + " of " + world, e);
        }
    }

    private void advance(ChunkPrimer primer, ChunkStatus target) {
        for (ChunkStatus next : ChunkStatus.all()) {
            if (primer.status().isAtLeast(next) || !target.isAtLeast(next)) continue;
            WorldGenRegion region = new WorldGenRegion(world, primer);
            if (next == ChunkStatus.NOISE) {
                generator.func_230352_b_(region, structures, primer);
            } else if (next == ChunkStatus.SURFACE) {
                generator.func_225551_a_(region, primer);
            } else if (next == ChunkStatus.CARVERS) {
                generator.func_230350_a_(world.func_72905_C(), biomes, primer, GenerationStage.Carving.AIR);
                generator.func_230350_a_(world.func_72905_C(), biomes, primer, GenerationStage.Carving.LIQUID);
            } else if (next == ChunkStatus.FEATURES) {
                generator.func_230351_a_(region, structures);
            } else if (next == ChunkStatus.SPAWN) {
                generator.func_230354_a_(region);
            }
            primer.setStatus(next);
        }
    }

    /**
     * The chunk future for the status, completed before returning: the chunk, or
     * IChunkLoadingError.UNLOADED when it is absent and may not be made; failed when making it threw.
     */
    public CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>> getChunkFutureMainThread(int chunkX, int chunkZ, ChunkStatus status, boolean create) {
        CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>> future = new CompletableFuture<>();
        try {
            IChunk chunk = getChunk(chunkX, chunkZ, status, create);
            future.complete(chunk == null ? Either.right(ChunkHolder.IChunkLoadingError.UNLOADED) : Either.left(chunk));
        } catch (RuntimeException | LinkageError e) {
            future.completeExceptionally(e);
        }
        return future;
    }

    /** Adds a ticket and loads the chunk fully. */
    public <T> void func_217228_a(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.computeIfAbsent(World.chunkKey(pos.field_77276_a, pos.field_77275_b), k -> new ArrayList<>())
                .add(new Object[] {type, distance, value});
        getChunk(pos.field_77276_a, pos.field_77275_b, ChunkStatus.field_222617_m, true);
    }

    /** Removes a ticket added with the same type, distance and value. */
    public <T> void func_217222_b(TicketType<T> type, ChunkPos pos, int distance, T value) {
        long key = World.chunkKey(pos.field_77276_a, pos.field_77275_b);
        List<Object[]> list = tickets.get(key);
        if (list == null) return;
        list.removeIf(t -> t[0] == type && (int) t[1] == distance && java.util.Objects.equals(t[2], value));
        if (list.isEmpty()) tickets.remove(key);
    }

    /** How many tickets hold the chunk. */
    public int ticketCount(ChunkPos pos) {
        List<Object[]> list = tickets.get(World.chunkKey(pos.field_77276_a, pos.field_77275_b));
        return list == null ? 0 : list.size();
    }

    /**
     * Writes every changed chunk (full or partly generated) to the region folder; a full chunk
     * also saves the world's entities (not players) standing in it.
     */
    public void save() {
        Map<Long, ListNBT> entities = new HashMap<>();
        for (Entity e : world.entities()) {
            CompoundNBT tag = new CompoundNBT();
            if (e instanceof PlayerEntity || !e.func_70039_c(tag)) continue;
            int chunkX = ((int) Math.floor(e.func_226277_ct_())) >> 4, chunkZ = ((int) Math.floor(e.func_226281_cx_())) >> 4;
            getChunk(chunkX, chunkZ, ChunkStatus.field_222617_m, true);
            entities.computeIfAbsent(World.chunkKey(chunkX, chunkZ), k -> new ListNBT()).add(tag);
        }
        List<AbstractChunk> all = new ArrayList<>(loaded.values());
        all.addAll(primers.values());
        for (AbstractChunk chunk : all) {
            long key = World.chunkKey(chunk.func_76632_l().field_77276_a, chunk.func_76632_l().field_77275_b);
            ListNBT inside = chunk instanceof Chunk ? entities.get(key) : null;
            boolean listsEntities = inside != null || entityChunks.contains(key);
            if (inside != null) entityChunks.add(key);
            else entityChunks.remove(key);
            if (!chunk.isModified() && !listsEntities && chunk.tileEntities().values().stream().noneMatch(t -> t.isDirty())) continue;
            try {
                CompoundNBT tag = ChunkSerializer.write(chunk);
                if (inside != null) tag.func_74775_l("Level").func_218657_a("Entities", inside);
                RegionFiles.write(regionFolder, chunk.func_76632_l().field_77276_a, chunk.func_76632_l().field_77275_b, tag);
                chunk.func_177427_f(false);
                chunk.tileEntities().values().forEach(t -> t.clearDirty());
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save chunk " + chunk.func_76632_l() + " of " + world, e);
            }
        }
    }
}
