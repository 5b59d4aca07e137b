/*
 * Repairs mob spawners in chunks made by this mod's generators by choosing between two spawn
 * payloads kept in each spawner's tile data. A chunk load on a server world using
 * OnePieceChunkGenerator or VerticalLayerGenerator queues one Pending entry per chunk. The END
 * phase of the server tick drains a bounded number of entries, requeuing chunks that are not yet
 * published and dropping stale or expired ones. restore normalizes both payloads and uses the
 * source only if every entity id in it, passengers included, is registered, then writes the chosen
 * data into the live spawner. A profile string in the tile data makes repeat runs do nothing until
 * the choice or its content changes.
 */
package br.com.zalrerix.opwllegacy.compat;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceChunkGenerator;
import br.com.zalrerix.opwllegacy.worldgen.VerticalLayerGenerator;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import net.minecraft.block.Blocks;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.tileentity.MobSpawnerTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.world.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class TemplateSpawnerCompat {
    /**
     * restore acts only when both keys hold compound tags.
     */
    public static final String SOURCE = "opwllegacy_source_spawner";
    public static final String FALLBACK = "opwllegacy_fallback_spawner";
    /**
     * Holds the last applied choice as native: or fallback: followed by the hex hash code of the
     * normalized payload.
     */
    private static final String PROFILE = "opwllegacy_spawner_profile";
    /**
     * At most 128 entries are handled per tick, and a chunk is dropped with a warning after 200
     * failed readiness checks.
     */
    private static final int REPAIRS_PER_TICK = 128;
    private static final int MAX_READY_ATTEMPTS = 200;
    /**
     * PENDING holds the current entry per chunk and QUEUE holds the work order; a queued entry no
     * longer mapped in PENDING is stale and gets skipped.
     */
    private static final Map<Chunk, Pending> PENDING = new ConcurrentHashMap<>();
    private static final ConcurrentLinkedQueue<Pending> QUEUE = new ConcurrentLinkedQueue<>();

    private TemplateSpawnerCompat() {}

    @SubscribeEvent
    public static void loaded(ChunkEvent.Load event) {
        if (!(event.getWorld() instanceof ServerWorld) || !(event.getChunk() instanceof Chunk)) return;
        ServerWorld level = (ServerWorld) event.getWorld();
        ChunkGenerator generator = level.func_72863_F().func_201711_g();
        if (!(generator instanceof OnePieceChunkGenerator) && !(generator instanceof VerticalLayerGenerator)) return;
        Chunk chunk = (Chunk) event.getChunk();
        Pending pending = new Pending(level, chunk);
        // putIfAbsent keeps a chunk from being queued a second time while an entry for it is still
        // pending.
        if (PENDING.putIfAbsent(chunk, pending) == null) QUEUE.offer(pending);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // The budget uses the PENDING size, not the queue length. An empty queue ends the loop
        // early, and stale or requeued entries still use up budget, so one entry can be polled
        // more than once per tick.
        int count = Math.min(REPAIRS_PER_TICK, PENDING.size());
        for (int i = 0; i < count; i++) {
            Pending pending = QUEUE.poll();
            if (pending == null) return;
            if (PENDING.get(pending.chunk) != pending) continue;
            ServerWorld level = pending.level;
            // The entry is dropped when either server state check fails or the server's world for
            // this key is no longer this instance.
            if (!level.func_73046_m().func_71278_l() || level.func_73046_m().func_71241_aa()
                    || level.func_73046_m().func_71218_a(level.func_234923_W_()) != level) {
                PENDING.remove(pending.chunk, pending);
                continue;
            }
            // Only repair once the chunk is fully loaded; retry on later ticks until then.
            Chunk published = level.func_72863_F().func_225313_a(pending.chunk.func_76632_l().field_77276_a,
                    pending.chunk.func_76632_l().field_77275_b);
            // A null result means the chunk is not ready. The entry is requeued with its attempts
            // counter raised, and on the 200th failure it is removed and logged.
            if (published == null) {
                if (++pending.attempts < MAX_READY_ATTEMPTS) QUEUE.offer(pending);
                else {
                    PENDING.remove(pending.chunk, pending);
                    OnePieceWorldLikeLegacy.LOGGER.warn("Imported spawner repair expired before FULL publication: {} {}",
                            level.func_234923_W_().func_240901_a_(), pending.chunk.func_76632_l());
                }
                continue;
            }
            PENDING.remove(pending.chunk, pending);
            // Repair runs only when the published chunk is the same instance that was queued; a
            // different instance is dropped unrepaired. Failures are logged so one bad chunk does
            // not stop the loop.
            if (published == pending.chunk) try {
                restoreChunk(published);
            } catch (RuntimeException | LinkageError failure) {
                OnePieceWorldLikeLegacy.LOGGER.error("Imported spawner repair failed: {} {}",
                        level.func_234923_W_().func_240901_a_(), published.func_76632_l(), failure);
            }
        }
    }

    /**
     * Counts chunks still mapped as pending, which can differ from the queue length.
     */
    public static int pendingRepairs() {
        return PENDING.size();
    }

    @SubscribeEvent
    public static void stopped(FMLServerStoppedEvent event) {
        PENDING.clear();
        QUEUE.clear();
    }

    /**
     * Pending does not override equals, so the != check and remove(chunk, pending) match only this
     * exact entry.
     */
    private static final class Pending {
        final ServerWorld level;
        final Chunk chunk;
        int attempts;

        Pending(ServerWorld level, Chunk chunk) {
            this.level = level;
            this.chunk = chunk;
        }
    }

    private static void restoreChunk(Chunk chunk) {
        boolean dirty = false;
        // Iterates over a copy of the position set, so changes to that set during restore cannot
        // disturb the loop.
        for (BlockPos pos : new ArrayList<>(chunk.func_203066_o())) {
            if (!chunk.func_180495_p(pos).func_203425_a(Blocks.field_150474_ac)) continue;
            TileEntity tile = chunk.func_175625_s(pos);
            if (tile instanceof MobSpawnerTileEntity) {
                String before = tile.getTileData().func_74779_i(PROFILE);
                dirty |= restore((MobSpawnerTileEntity) tile);
                // The chunk is marked dirty when the live spawner changed or only the profile
                // changed, so the new profile gets saved as well.
                dirty |= !before.equals(tile.getTileData().func_74779_i(PROFILE));
            }
        }
        if (dirty) chunk.func_177427_f(true);
    }

    public static boolean restore(MobSpawnerTileEntity tile) {
        CompoundNBT persistent = tile.getTileData();
        // If either payload is missing, the spawner is left untouched and no profile is recorded.
        if (!persistent.func_150297_b(SOURCE, Constants.NBT.TAG_COMPOUND) || !persistent.func_150297_b(FALLBACK, Constants.NBT.TAG_COMPOUND)) return false;
        CompoundNBT source = normalize(persistent.func_74775_l(SOURCE));
        CompoundNBT fallback = normalize(persistent.func_74775_l(FALLBACK));
        // An id that ResourceLocation rejects counts as unregistered, which sends the spawner to
        // the fallback.
        boolean nativeAvailable = allRegistered(source, id -> {
            try {
                return ForgeRegistries.ENTITIES.containsKey(new ResourceLocation(id));
            } catch (IllegalArgumentException ex) {
                return false;
            }
        });
        CompoundNBT selected = nativeAvailable ? source : fallback;
        // For example, a native choice whose hash is 255 gives native:ff, and if that is already
        // stored, nothing is rewritten.
        String profile = (nativeAvailable ? "native:" : "fallback:") + Integer.toHexString(selected.hashCode());
        if (profile.equals(persistent.func_74779_i(PROFILE))) return false;
        // The live logic is written to a fresh tag, the two keys are replaced, and the tag is read
        // back, so the other spawner settings stay as they were.
        CompoundNBT live = tile.func_145881_a().func_189530_b(new CompoundNBT());
        // Only SpawnData and SpawnPotentials are compared. When both already match, the live logic
        // is not rewritten but the profile is still stored.
        boolean changed = !live.func_74775_l("SpawnData").equals(selected.func_74775_l("SpawnData"))
                || !live.func_150295_c("SpawnPotentials", Constants.NBT.TAG_COMPOUND).equals(selected.func_150295_c("SpawnPotentials", Constants.NBT.TAG_COMPOUND));
        if (changed) {
            live.func_218657_a("SpawnData", selected.func_74775_l("SpawnData").func_74737_b());
            live.func_218657_a("SpawnPotentials", selected.func_150295_c("SpawnPotentials", Constants.NBT.TAG_COMPOUND).func_74737_b());
            tile.func_145881_a().func_98270_a(live);
        }
        persistent.func_74778_a(PROFILE, profile);
        return changed;
    }

    /**
     * Brings both payload shapes into one form. SpawnData uses its nested entity compound when
     * there is one, and each potential takes Entity or data.entity and Weight or weight, raised to
     * at least 1. An entry with weight 0 under data.entity becomes Entity with Weight 1, and every
     * tag is copied.
     */
    public static CompoundNBT normalize(CompoundNBT payload) {
        CompoundNBT result = new CompoundNBT();
        CompoundNBT data = payload.func_74775_l("SpawnData");
        result.func_218657_a("SpawnData", (data.func_150297_b("entity", Constants.NBT.TAG_COMPOUND) ? data.func_74775_l("entity") : data).func_74737_b());
        ListNBT potentials = new ListNBT();
        ListNBT source = payload.func_150295_c("SpawnPotentials", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < source.size(); i++) {
            CompoundNBT old = source.func_150305_b(i);
            CompoundNBT entry = new CompoundNBT();
            CompoundNBT entity = old.func_150297_b("Entity", Constants.NBT.TAG_COMPOUND) ? old.func_74775_l("Entity")
                    : old.func_74775_l("data").func_74775_l("entity");
            entry.func_218657_a("Entity", entity.func_74737_b());
            entry.func_74768_a("Weight", Math.max(1, old.func_150297_b("Weight", Constants.NBT.TAG_ANY_NUMERIC) ? old.func_74762_e("Weight") : old.func_74762_e("weight")));
            potentials.add(entry);
        }
        result.func_218657_a("SpawnPotentials", potentials);
        return result;
    }

    /**
     * SpawnData and every potential's Entity must pass; an empty potentials list passes whenever
     * SpawnData does.
     */
    public static boolean allRegistered(CompoundNBT payload, Predicate<String> registered) {
        if (!entityRegistered(payload.func_74775_l("SpawnData"), registered)) return false;
        ListNBT potentials = payload.func_150295_c("SpawnPotentials", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < potentials.size(); i++)
            if (!entityRegistered(potentials.func_150305_b(i).func_74775_l("Entity"), registered)) return false;
        return true;
    }

    /**
     * A missing or empty id fails, and passengers are checked recursively, so a single
     * unregistered rider rejects the whole payload.
     */
    private static boolean entityRegistered(CompoundNBT entity, Predicate<String> registered) {
        String id = entity.func_74779_i("id");
        if (id.isEmpty() || !registered.test(id)) return false;
        ListNBT passengers = entity.func_150295_c("Passengers", Constants.NBT.TAG_COMPOUND);
        for (int i = 0; i < passengers.size(); i++)
            if (!entityRegistered(passengers.func_150305_b(i), registered)) return false;
        return true;
    }
}
