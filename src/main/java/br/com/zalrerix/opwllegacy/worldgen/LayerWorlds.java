/*
 * Adds three extra vertical layer worlds stacked around the overworld and moves players between
 * them and to island destinations. ensureDimensions registers any missing layer dimensions at
 * startup. Every non-riding teleport goes through queue, which records one Pending per player UUID
 * in the shared PENDING map, places tickets on a 3x3 chunk area and starts async chunk loads. tick
 * polls each Pending and calls finish once the loads are done; finish finds a safe spot, moves the
 * player, checks the result and then releases the tickets. cancel, stop and the end of finish
 * remove entries, so tickets never outlive their request.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.event.StarterSpawnProtection;
import br.com.zalrerix.opwllegacy.logpose.LegacyLogPoseTravel;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Lifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.Dimension;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.DimensionSettings;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ChunkHolder;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.server.TicketType;

public final class LayerWorlds {
    /**
     * The three layer world keys; getLayerIndex maps them to -2, -1 and 1, with the overworld as
     * 0.
     */
    public static final RegistryKey<World> DEEP_LOWER = key("deep_lower");
    public static final RegistryKey<World> DEEP_UPPER = key("deep_upper");
    public static final RegistryKey<World> SKY = key("sky");

    /**
     * Each request places its tickets under its own random UUID, so release removes exactly that
     * request's tickets and leaves others on the same chunks. The 6000 matches the age limit tick
     * applies to pending requests.
     */
    private static final TicketType<UUID> TICKET = TicketType.func_223183_a(
            "opwllegacy_teleport", UUID::compareTo, 6000
    );
    /**
     * Holds at most one pending teleport per player UUID. It is a plain HashMap, so it is read and
     * written only on the server thread; the async load callback in queue writes fields of a
     * Pending but never this map.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<UUID, Pending>();

    private LayerWorlds() {
    }

    /**
     * Builds a world key in the mod's namespace.
     */
    private static RegistryKey<World> key(String path) {
        return RegistryKey.func_240903_a_(
                Registry.field_239699_ae_,
                new ResourceLocation(OnePieceWorldLikeLegacy.MOD_ID, path)
        );
    }

    /**
     * Registers the layer dimensions only when the overworld generator is a OnePieceChunkGenerator
     * with vertical version 2 or higher. An existing entry is accepted only if it already uses a
     * VerticalLayerGenerator for the same layer index; anything else throws, so a mismatched
     * dimension is never reused. Each new generator shares the overworld's biome provider and
     * seed, so the layers line up with the overworld.
     */
    public static void ensureDimensions(MinecraftServer server) {
        if (!(server.func_240793_aU_().func_230418_z_()
                .func_236225_f_() instanceof OnePieceChunkGenerator)) return;
        OnePieceChunkGenerator base = (OnePieceChunkGenerator)
                server.func_240793_aU_().func_230418_z_().func_236225_f_();
        if (base.worldOptions().verticalVersion() < 2) return;
        Registry<DimensionType> types = server.func_244267_aX()
                .func_243612_b(Registry.field_239698_ad_);
        DimensionType deep = types.func_243576_d(RegistryKey.func_240903_a_(
                Registry.field_239698_ad_,
                new ResourceLocation(OnePieceWorldLikeLegacy.MOD_ID, "legacy_deep")
        ));
        DimensionType sky = types.func_243576_d(DimensionType.field_235999_c_);
        Registry<DimensionSettings> settings = server.func_244267_aX()
                .func_243612_b(Registry.field_243549_ar);
        // -2 is deep_lower, -1 is deep_upper and 1 is sky; index 0 is the overworld, which already
        // exists.
        for (int index : new int[]{-2, -1, 1}) {
            RegistryKey<Dimension> id = RegistryKey.func_240903_a_(
                    Registry.field_239700_af_,
                    dimension(index).func_240901_a_()
            );
            Dimension old = server.func_240793_aU_().func_230418_z_()
                    .func_236224_e_().func_230516_a_(id);
            if (old != null) {
                if (!(old.func_236064_c_() instanceof VerticalLayerGenerator)
                        || ((VerticalLayerGenerator) old.func_236064_c_()).layer() != index)
                    throw new IllegalStateException(
                            "Conflicting OPWL layer dimension " + id.func_240901_a_());
                continue;
            }
            // Both deep layers use the mod's legacy_deep type; the sky uses the built-in type
            // loaded above.
            DimensionType type = index < 0 ? deep : sky;
            server.func_240793_aU_().func_230418_z_().func_236224_e_().func_218381_a(
                    id,
                    new Dimension(
                            () -> type,
                            new VerticalLayerGenerator(
                                    (OnePieceBiomeProvider) base.func_202090_b(),
                                    server.func_240793_aU_().func_230418_z_()
                                            .func_236221_b_(),
                                    () -> settings.func_243576_d(
                                            DimensionSettings.field_242734_c),
                                    index
                            )
                    ),
                    Lifecycle.stable()
            );
        }
    }

    public static boolean isLayer(ServerWorld world) {
        // Null-safe, so callers may pass a world lookup that returned null.
        return world != null && (world.func_234923_W_().equals(DEEP_LOWER)
                || world.func_234923_W_().equals(DEEP_UPPER)
                || world.func_234923_W_().equals(SKY));
    }

    /**
     * Returns false for any non-server world. Otherwise it needs the overworld generator to be a
     * OnePieceChunkGenerator, and the world must be the overworld or, with vertical version 2 or
     * higher, one of the layers.
     */
    public static boolean isLegacy(World world) {
        if (!(world instanceof ServerWorld)) return false;
        ServerWorld level = (ServerWorld) world;
        ServerWorld overworld = level.func_73046_m().func_71218_a(World.field_234918_g_);
        return overworld != null
                && overworld.func_72863_F().func_201711_g()
                instanceof OnePieceChunkGenerator
                && (level.func_234923_W_().equals(World.field_234918_g_)
                || (WorldOptions.forLevel(level).verticalVersion() >= 2
                && isLayer(level)));
    }

    /**
     * Any world that is not a layer, including the overworld and any other dimension, gives 0.
     */
    public static int getLayerIndex(ServerWorld world) {
        return world.func_234923_W_().equals(DEEP_LOWER) ? -2
                : world.func_234923_W_().equals(DEEP_UPPER) ? -1
                : world.func_234923_W_().equals(SKY) ? 1 : 0;
    }

    /**
     * Each layer is 256 blocks tall, so this turns a local y into a height in the stacked column.
     * For example, y 10 in deep_upper gives 10 - 256 = -246, and y 10 in sky gives 266.
     */
    public static int sourceY(ServerWorld world, int y) {
        return y + getLayerIndex(world) * 256;
    }

    /**
     * The inverse of getLayerIndex; any index outside -2..1 falls back to the overworld.
     */
    public static RegistryKey<World> dimension(int index) {
        return index == -2 ? DEEP_LOWER : index == -1 ? DEEP_UPPER
                : index == 1 ? SKY : World.field_234918_g_;
    }

    public static String dimensionFor(IslandDefinition island) {
        return LegacyArrivalLayout.dimensionId(WorldOptions.active(), island);
    }

    public static BlockPos arrivalBase(long seed, IslandDefinition island) {
        return LegacyArrivalLayout.arrivalBase(seed, WorldOptions.active(), island);
    }

    /**
     * Turns the island's dimension id string into a world key; this returns null when that world
     * is not loaded on the server.
     */
    public static ServerWorld levelFor(
            MinecraftServer server,
            IslandDefinition island
    ) {
        return server.func_71218_a(RegistryKey.func_240903_a_(
                Registry.field_239699_ae_,
                new ResourceLocation(dimensionFor(island))
        ));
    }

    /**
     * Below vertical version 2 only the overworld matches. Extracted islands are looked up in
     * ImportedLayerIndex by the current layer index; other islands compare the world id string
     * with dimensionFor.
     */
    public static boolean matches(ServerWorld world, IslandDefinition island) {
        if (!isLegacy(world)) return false;
        if (WorldOptions.forLevel(world).verticalVersion() < 2)
            return world.func_234923_W_().equals(World.field_234918_g_);
        return island.extracted()
                ? ImportedLayerIndex.hasLayer(island.id(), getLayerIndex(world))
                : world.func_234923_W_().func_240901_a_().toString()
                .equals(dimensionFor(island));
    }

    /**
     * Requires a legacy world plus one of three things: the public teleport option, permission
     * level 2, or the player's other override check.
     */
    public static boolean canTeleport(ServerPlayerEntity player) {
        return isLegacy(player.func_71121_q()) && (WorldOptions.forLevel(player.func_71121_q()).publicIslandTeleport()
                || player.func_211513_k(2) || player.func_184812_l_());
    }

    /**
     * delta must be exactly ±1 and the resulting index must stay within -2..1 with its world
     * loaded. For example, from deep_lower (-2) a delta of -1 gives -3 and is refused, while +1
     * gives -1, which is deep_upper.
     */
    public static boolean canTransition(
            ServerPlayerEntity player,
            int delta
    ) {
        int target = getLayerIndex(player.func_71121_q()) + delta;
        return (delta == 1 || delta == -1)
                && isLegacy(player.func_71121_q())
                && player.func_70089_S()
                && WorldOptions.forLevel(player.func_71121_q()).verticalVersion() >= 2
                && target >= -2 && target <= 1
                && player.func_184102_h().func_71218_a(dimension(target)) != null;
    }

    /**
     * Riding players are paged by AsyncWorldTravel. Others are queued at the same x and z in the
     * adjacent layer: at y 3 when going up, near the floor of the layer above, and at y 250 when
     * going down, near its top. Ground is not required, and canTransition is checked again at
     * finish time, so a change in state aborts the move.
     */
    public static boolean transition(
            ServerPlayerEntity player,
            int delta
    ) {
        if (!canTransition(player, delta)) return false;
        if (player.func_184218_aH())
            return AsyncWorldTravel.page(player, delta);
        int layer = getLayerIndex(player.func_71121_q()) + delta;
        ServerWorld target = player.func_184102_h().func_71218_a(dimension(layer));
        return queue(player, target, new BlockPos(
                        player.func_226277_ct_(),
                        delta > 0 ? 3D : 250D,
                        player.func_226281_cx_()
                ),
                p -> canTransition(p, delta), p -> {
                }, false
        );
    }

    /**
     * Starts a layer change when a player goes below y 0 or reaches 256, and only with vertical
     * version 2 or higher.
     */
    public static void crossPageEdge(ServerPlayerEntity player) {
        if (!isLegacy(player.func_71121_q()) || !player.func_70089_S()
                || WorldOptions.forLevel(player.func_71121_q()).verticalVersion() < 2)
            return;
        if (player.func_184218_aH()) {
            // When riding, only the controlling passenger of the root vehicle triggers paging, and
            // only while no page is already pending for that vehicle.
            Entity root = player.func_184208_bv();
            if (root.func_184179_bs() == player && !AsyncWorldTravel.pending(root)) {
                int delta = root.func_226278_cu_() < 0D ? -1
                        : root.func_226278_cu_() >= 256D ? 1 : 0;
                if (delta != 0) AsyncWorldTravel.page(player, delta);
            }
            return;
        }
        if (AsyncWorldTravel.pending(player)) return;
        Pending pending = PENDING.get(player.func_110124_au());
        // A walking edge crossing that is still loading keeps the player pinned inside the current
        // world until finish moves them.
        if (pending != null && pending.edge) {
            holdAtEdge(player);
            return;
        }
        // A non-edge teleport, such as an island trip, is left to run without pinning.
        if (pending != null) return;
        int delta = player.func_226278_cu_() < 0D ? -1
                : player.func_226278_cu_() >= 256D ? 1 : 0;
        if (delta != 0 && canTransition(player, delta)
                && transition(player, delta)) {
            // transition returned true only after queue stored a new entry, so this lookup is not
            // null.
            PENDING.get(player.func_110124_au()).edge = true;
            holdAtEdge(player);
        }
    }

    /**
     * Clamps y to 1..254; for example, y -3 becomes 1. The position is resent when it was clamped
     * and on every 20th tick of the player's tick counter. Vertical motion and fall distance are
     * cleared so the player neither drops out of the world nor takes landing damage while waiting.
     */
    private static void holdAtEdge(ServerPlayerEntity player) {
        double y = Math.max(1D, Math.min(254D, player.func_226278_cu_()));
        if (y != player.func_226278_cu_() || player.field_70173_aa % 20 == 0)
            player.field_71135_a.func_147364_a(
                    player.func_226277_ct_(), y, player.func_226281_cx_(),
                    player.field_70177_z, player.field_70125_A
            );
        player.func_213317_d(player.func_213322_ci().func_216372_d(1D, 0D, 1D));
        player.field_70143_R = 0F;
    }

    public static boolean teleport(
            ServerPlayerEntity player,
            IslandDefinition island
    ) {
        // By default the player must pass canTeleport and nothing runs on arrival.
        return teleport(player, island, LayerWorlds::canTeleport);
    }

    public static boolean teleport(
            ServerPlayerEntity player,
            IslandDefinition island,
            Predicate<ServerPlayerEntity> allowed
    ) {
        return teleport(player, island, allowed, p -> {
        });
    }

    public static boolean teleport(
            ServerPlayerEntity player,
            IslandDefinition island,
            Predicate<ServerPlayerEntity> allowed,
            Consumer<ServerPlayerEntity> arrival
    ) {
        // Fails at once if the island's world is not loaded. Surface islands use the elevated
        // landing path.
        ServerWorld target = levelFor(player.func_184102_h(), island);
        if (target == null) return false;
        return queue(
                player,
                target,
                arrivalBase(target.func_72905_C(), island),
                allowed,
                arrival,
                true,
                island.layer() == IslandLayer.SURFACE
        );
    }

    public static boolean teleportTo(
            ServerPlayerEntity player,
            ServerWorld target,
            BlockPos destination,
            Predicate<ServerPlayerEntity> allowed,
            Consumer<ServerPlayerEntity> arrival
    ) {
        return queue(player, target, destination, allowed, arrival, true);
    }

    /**
     * Lands in the player's own world, elevated and with the spawn anchor set. It stays allowed
     * only while the player remains in a legacy world.
     */
    public static boolean starterArrival(
            ServerPlayerEntity player,
            BlockPos base,
            Consumer<ServerPlayerEntity> arrival
    ) {
        return queue(
                player,
                player.func_71121_q(),
                base,
                p -> isLegacy(p.func_71121_q()),
                arrival,
                true,
                true,
                true
        );
    }

    private static boolean queue(
            ServerPlayerEntity player,
            ServerWorld target,
            BlockPos base,
            Predicate<ServerPlayerEntity> allowed,
            Consumer<ServerPlayerEntity> arrival,
            boolean requireGround
    ) {
        return queue(player, target, base, allowed, arrival, requireGround, false);
    }

    private static boolean queue(
            ServerPlayerEntity player,
            ServerWorld target,
            BlockPos base,
            Predicate<ServerPlayerEntity> allowed,
            Consumer<ServerPlayerEntity> arrival,
            boolean requireGround,
            boolean elevated
    ) {
        return queue(
                player,
                target,
                base,
                allowed,
                arrival,
                requireGround,
                elevated,
                false
        );
    }

    /**
     * Must run on the server thread because it changes PENDING. It refuses when the target is not
     * a legacy world, allowed fails, the player check fails, or the player is riding. Any log pose
     * travel and earlier pending teleport for the player are cancelled first, which releases the
     * old tickets, so each player keeps at most one request. Returning true means the request was
     * queued, not that the player arrived.
     */
    private static boolean queue(
            ServerPlayerEntity player,
            ServerWorld target,
            BlockPos base,
            Predicate<ServerPlayerEntity> allowed,
            Consumer<ServerPlayerEntity> arrival,
            boolean requireGround,
            boolean elevated,
            boolean spawnAnchor
    ) {
        MinecraftServer server = player.func_184102_h();
        if (!server.func_213162_bc())
            throw new IllegalStateException("Teleport requires server thread");
        if (!isLegacy(target) || !allowed.test(player)
                || !player.func_70089_S() || player.func_184218_aH()) return false;
        LegacyLogPoseTravel.cancelSilently(player.func_110124_au());
        cancel(player.func_110124_au());
        Pending p = new Pending(
                player,
                target,
                base,
                allowed,
                arrival,
                requireGround,
                elevated,
                spawnAnchor
        );
        PENDING.put(player.func_110124_au(), p);
        player.func_145747_a(
                new TranslationTextComponent("message.opwllegacy.teleport.loading"),
                player.func_110124_au()
        );
        // Ticket and load the 3x3 chunk area around the destination chunk
        int radius = 1;
        for (int dz = -radius; dz <= radius; dz++)
            for (int dx = -radius; dx <= radius; dx++) {
                ChunkPos chunk = new ChunkPos(
                        p.chunk.field_77276_a + dx,
                        p.chunk.field_77275_b + dz
                );
                p.chunks.add(chunk);
                // Tickets hold the chunks loaded while waiting; they carry the Pending's own UUID
                // so release can remove them exactly.
                target.func_72863_F().func_217228_a(
                        TICKET,
                        chunk,
                        0,
                        p.ticket
                );
                p.futures.add(AsyncChunkLoads.request(
                        target,
                        chunk.field_77276_a,
                        chunk.field_77275_b
                ));
            }
        // Completes once all nine chunk requests have finished, whether they succeeded or failed.
        p.future = CompletableFuture.allOf(
                p.futures.toArray(new CompletableFuture[0])
        );
        // May run off the server thread, so it only sets fields. ready is volatile and written
        // last, so tick reads loaded and failure only after they are set. If any load failed with
        // an exception, error is non-null and the short-circuit skips join; otherwise every future
        // must hold a chunk rather than a loading error.
        p.future.whenComplete((ignored, error) -> {
            p.loaded = error == null && p.futures.stream()
                    .allMatch(future -> future.join().left().isPresent());
            p.failure = error;
            p.ready = true;
        });
        return true;
    }

    /**
     * The request is valid only while the server is running and not stopping, and the same player
     * object is still listed under its UUID and passes the alive and riding checks. The player
     * must also still be in the world they queued from, and the target must still be the server's
     * world for its key.
     */
    private static boolean valid(Pending p) {
        return p.server.func_71278_l() && !p.server.func_71241_aa()
                && p.server.func_184103_al()
                .func_177451_a(p.player.func_110124_au()) == p.player
                && !p.player.func_193105_t() && p.player.func_70089_S()
                && !p.player.field_70128_L && !p.player.func_184218_aH()
                && p.player.func_71121_q() == p.source
                && p.server.func_71218_a(p.target.func_234923_W_()) == p.target;
    }

    /**
     * Acts only if p is still the player's current entry, so a replaced or cancelled request does
     * nothing. The order is: recheck validity and allowed, report a failed load, find a safe
     * block, optionally raise it for elevated landings, move, verify, then apply arrival effects.
     */
    private static void finish(Pending p, boolean loaded) {
        if (PENDING.get(p.player.func_110124_au()) != p) return;
        try {
            if (!valid(p) || !p.allowed.test(p.player)) return;
            if (!loaded) {
                OnePieceWorldLikeLegacy.LOGGER.warn(
                        "Could not prepare OPWL teleport chunk {} in {}",
                        p.chunk,
                        p.target.func_234923_W_().func_240901_a_(),
                        p.failure
                );
                p.player.func_145747_a(
                        new TranslationTextComponent(
                                "message.opwllegacy.teleport.failed"),
                        p.player.func_110124_au()
                );
                return;
            }
            BlockPos safe = safePosition(p);
            if (safe == null) {
                p.player.func_145747_a(
                        new TranslationTextComponent(
                                "message.opwllegacy.teleport.unsafe"),
                        p.player.func_110124_au()
                );
                return;
            }
            if (p.elevated) {
                safe = LegacyLandingSafety.highPosition(p.player, safe, p.spawnAnchor);
                if (safe == null) {
                    p.player.func_145747_a(
                            new TranslationTextComponent(
                                    "message.opwllegacy.teleport.unsafe"),
                            p.player.func_110124_au()
                    );
                    return;
                }
            }
            // Kept so a failed cross-world move can be put back.
            Vector3d origin = p.player.func_213303_ch();
            p.player.func_200619_a(
                    p.target,
                    safe.func_177958_n() + .5D,
                    safe.func_177956_o(),
                    safe.func_177952_p() + .5D,
                    p.player.field_70177_z,
                    p.player.field_70125_A
            );
            // Verify the teleport actually landed; otherwise roll back
            if (p.player.func_71121_q() != p.target
                    || (p.source != p.target && p.target.func_217461_a(
                    p.player.func_110124_au()) != p.player)
                    || Math.abs(p.player.func_226277_ct_() - safe.func_177958_n() - .5D) > 1D
                    || Math.abs(p.player.func_226278_cu_() - safe.func_177956_o()) > 1D
                    || Math.abs(p.player.func_226281_cx_() - safe.func_177952_p() - .5D) > 1D) {
                // Restores only when the player ended up outside the source world; a same-world
                // miss just reports failure.
                if (p.player.func_71121_q() != p.source)
                    AsyncWorldTravel.restorePlayer(p.player, p.source, origin);
                p.player.func_145747_a(
                        new TranslationTextComponent(
                                "message.opwllegacy.teleport.failed"),
                        p.player.func_110124_au()
                );
                return;
            }
            // Clears fall distance and motion so the landing cannot deal damage.
            p.player.field_70143_R = 0F;
            p.player.func_213317_d(Vector3d.field_186680_a);
            if (p.elevated) {
                StarterSpawnProtection.grant(p.player);
                p.player.func_230245_c_(false);
            }
            if (p.spawnAnchor)
                p.target.func_241124_a__(safe, 0F);
            p.arrival.accept(p.player);
        } catch (RuntimeException error) {
            OnePieceWorldLikeLegacy.LOGGER.error(
                    "Could not complete OPWL teleport for {}",
                    p.player.func_110124_au(),
                    error
            );
            // The failure message is sent only if the player can still receive it.
            if (valid(p))
                p.player.func_145747_a(
                        new TranslationTextComponent(
                                "message.opwllegacy.teleport.failed"),
                        p.player.func_110124_au()
                );
        } finally {
            // The two-argument remove releases the tickets only if p is still mapped. If cancel or
            // a newer queue already removed and released it, nothing is released twice.
            if (PENDING.remove(p.player.func_110124_au(), p))
                release(p);
        }
    }

    /**
     * Elevated landings are handed to LegacyLandingSafety. Otherwise the base column is tried
     * first, then square rings of radius 1 to 15 clipped to the destination chunk. A chunk is 16
     * blocks wide, so radius 15 reaches every column of that chunk from any base inside it.
     */
    private static BlockPos safePosition(Pending p) {
        if (p.elevated)
            return LegacyLandingSafety.nearSurface(p.target, p.player, p.base);
        BlockPos center = safeColumn(
                p,
                p.base.func_177958_n(),
                p.base.func_177952_p()
        );
        if (center != null) return center;
        // Search square rings outward, staying inside the destination chunk
        for (int radius = 1; radius <= 15; radius++)
            for (int dx = -radius; dx <= radius; dx++)
                for (int dz = -radius; dz <= radius; dz++) {
                    // Skips the interior of the square, which earlier rings already covered.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != radius) continue;
                    int x = p.base.func_177958_n() + dx;
                    int z = p.base.func_177952_p() + dz;
                    // Shifting right by 4 gives the chunk coordinate and floors negative values;
                    // for example, x -1 gives chunk -1. Columns outside the base chunk are skipped
                    // because only the tickets near that chunk are guaranteed loaded.
                    if ((x >> 4) != p.chunk.field_77276_a
                            || (z >> 4) != p.chunk.field_77275_b) continue;
                    BlockPos found = safeColumn(p, x, z);
                    if (found != null) return found;
                }
        return null;
    }

    /**
     * Searches outward from a preferred y, alternating up and down. From a base y of 64 it tries
     * 64, 64, 65, 63, 66, 62 and so on. Heights outside 1..253 are skipped. A block passes when it
     * has dry ground (if ground is required) and the player's bounding box, shifted to the block
     * centre at that y, collides with nothing.
     */
    private static BlockPos safeColumn(Pending p, int x, int z) {
        int height = Math.min(253, p.target.func_201676_a(
                Heightmap.Type.MOTION_BLOCKING_NO_LEAVES,
                x,
                z
        ));
        for (int preferred : new int[]{p.base.func_177956_o(), height})
            for (int distance = 0; distance < 256; distance++)
                for (int sign : new int[]{1, -1}) {
                    int y = preferred + distance * sign;
                    if (y < 1 || y > 253) continue;
                    BlockPos pos = new BlockPos(x, y, z);
                    if ((!p.requireGround || LegacyLandingSafety.dryGround(
                            p.target,
                            pos
                    )) && p.target.func_226665_a__(
                            p.player,
                            p.player.func_174813_aQ().func_72317_d(
                                    pos.func_177958_n() + .5D - p.player.func_226277_ct_(),
                                    y - p.player.func_226278_cu_(),
                                    pos.func_177952_p() + .5D - p.player.func_226281_cx_()
                            )
                    )) return pos;
                }
        return null;
    }

    /**
     * Iterates over a copy because finish and cancel remove entries. Requests that turn invalid,
     * or are more than 6000 server ticks old, are cancelled.
     */
    public static void tick(MinecraftServer server) {
        AsyncWorldTravel.tick(server);
        for (Pending p : new ArrayList<Pending>(PENDING.values())) {
            if (p.server != server) continue;
            if (!valid(p) || server.func_71259_af() - p.tick > 6000) {
                cancel(p.player.func_110124_au());
                continue;
            }
            if (!p.ready) continue;
            // A failed load finishes at once so the failure is reported. A successful one waits
            // until every ticketed chunk is returned non-null by the chunk source.
            if (!p.loaded || p.chunks.stream().allMatch(chunk ->
                    p.target.func_72863_F().func_225313_a(
                            chunk.field_77276_a, chunk.field_77275_b) != null))
                finish(p, p.loaded);
        }
    }

    /**
     * Cancels only the entries that belong to this server.
     */
    public static void stop(MinecraftServer server) {
        AsyncWorldTravel.stop(server);
        for (Pending p : new ArrayList<Pending>(PENDING.values())) {
            if (p.server != server) continue;
            cancel(p.player.func_110124_au());
        }
    }

    /**
     * Also cancels any async world travel for the same UUID.
     */
    public static void cancel(UUID id) {
        AsyncWorldTravel.cancel(id);
        Pending p = PENDING.remove(id);
        if (p != null) release(p);
    }

    /**
     * Removes this request's tickets at the same level and with the same UUID they were added
     * with, then cancels every future that is still running.
     */
    private static void release(Pending p) {
        for (ChunkPos chunk : p.chunks)
            p.target.func_72863_F().func_217222_b(
                    TICKET,
                    chunk,
                    0,
                    p.ticket
            );
        for (CompletableFuture<?> future : p.futures)
            if (!future.isDone()) future.cancel(false);
        if (p.future != null && !p.future.isDone())
            p.future.cancel(false);
    }

    /**
     * State for one queued teleport. The final fields are set on the server thread. ready, loaded
     * and failure are written by the load callback, edge marks a request started by crossPageEdge,
     * and future is the combined load.
     */
    private static final class Pending {
        final UUID ticket = UUID.randomUUID();
        final ServerPlayerEntity player;
        final ServerWorld source;
        final ServerWorld target;
        final MinecraftServer server;
        final BlockPos base;
        final ChunkPos chunk;
        final int tick;
        final Predicate<ServerPlayerEntity> allowed;
        final Consumer<ServerPlayerEntity> arrival;
        final boolean requireGround;
        final boolean elevated;
        final boolean spawnAnchor;
        final List<ChunkPos> chunks =
                new ArrayList<ChunkPos>();
        final List<CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>>>
                futures = new ArrayList<CompletableFuture<Either<IChunk,
                ChunkHolder.IChunkLoadingError>>>();
        boolean edge;
        volatile boolean ready;
        boolean loaded;
        Throwable failure;
        CompletableFuture<?> future;

        Pending(
                ServerPlayerEntity player,
                ServerWorld target,
                BlockPos base,
                Predicate<ServerPlayerEntity> allowed,
                Consumer<ServerPlayerEntity> arrival,
                boolean requireGround,
                boolean elevated,
                boolean spawnAnchor
        ) {
            this.player = player;
            this.server = player.func_184102_h();
            this.source = player.func_71121_q();
            this.target = target;
            this.base = base;
            // The chunk holding the base block; the 3x3 ticket area is centred on it.
            this.chunk = new ChunkPos(base);
            // The server tick when queued, used by tick's 6000-tick age limit.
            this.tick = server.func_71259_af();
            this.allowed = allowed;
            this.arrival = arrival;
            this.requireGround = requireGround;
            this.elevated = elevated;
            this.spawnAnchor = spawnAnchor;
        }
    }
}
