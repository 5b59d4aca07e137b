/*
 * Runs Log Pose island fast travel. Request methods validate a trip and queue at most one Pending
 * per player UUID. Each server tick, tickTravel re-checks that trip, waits out the channel for
 * progressive trips, loads a 3x3 chunk area at the destination, searches for a safe landing and
 * teleports. Separately, each player tick updates PRESENCE to track which island the player stands
 * on, which adds residence time, marks visits and counts down the cooldown. Damage, death, logout,
 * dimension changes and server shutdown cancel or drop entries in PENDING and PRESENCE, and
 * snapshot exports all of this state as NBT.
 */
package br.com.zalrerix.opwllegacy.logpose;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;
import br.com.zalrerix.opwllegacy.event.StarterSpawnProtection;
import br.com.zalrerix.opwllegacy.runtime.LegacyClaims;
import br.com.zalrerix.opwllegacy.runtime.LegacyCrews;
import br.com.zalrerix.opwllegacy.runtime.LegacyProgression;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeData;
import br.com.zalrerix.opwllegacy.worldgen.AsyncChunkLoads;
import br.com.zalrerix.opwllegacy.worldgen.AsyncWorldTravel;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.IslandLayer;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;
import br.com.zalrerix.opwllegacy.worldgen.LegacyLandingSafety;
import br.com.zalrerix.opwllegacy.worldgen.RegionType;
import br.com.zalrerix.opwllegacy.worldgen.WorldMapLayout;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ChunkHolder;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.server.TicketType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppingEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class LegacyLogPoseTravel {
    /**
     * Chunk ticket type keyed by each trip's random UUID, so two trips over the same chunk hold
     * separate tickets; the third argument, 6000, is the ticket lifespan in ticks.
     */
    private static final TicketType<UUID> TICKET = TicketType.func_223183_a("opwllegacy_log_pose",
            UUID::compareTo, 6000);
    /**
     * One trip per player UUID. Only enqueue adds entries; cancel, cancelSilently, a completed
     * arrival in tickTravel and onStopped remove them.
     */
    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    /**
     * Last island sample per player, used by tick to credit residence only between two consecutive
     * samples on the same island.
     */
    private static final Map<UUID, Presence> PRESENCE = new HashMap<>();
    /**
     * Global cap over all players and servers; availableSlot refuses further trips with "busy"
     * once 32 are queued.
     */
    private static final int MAX_PENDING = 32;
    /**
     * Three minutes in nanoseconds (3 × 60 × 10^9), compared with the System.nanoTime elapsed
     * since beginLoading, so the channel wait is not counted.
     */
    private static final long LOAD_TIMEOUT = 3L * 60_000_000_000L;

    private LegacyLogPoseTravel() {
    }

    /**
     * Beyond the liveness and legacy-world checks, the server's player list must still map this
     * UUID to this exact object, so a Pending or Presence holding an older entity object for the
     * same UUID fails validation.
     */
    private static boolean validPlayer(ServerPlayerEntity player) {
        return player != null && !(player instanceof FakePlayer) && player.func_70089_S()
                && !player.field_70128_L && !player.func_193105_t() && !player.func_175149_v()
                && LayerWorlds.isLegacy(player.func_71121_q()) && player.func_184102_h()
                .func_184103_al().func_177451_a(player.func_110124_au()) == player;
    }

    public static Optional<IslandDefinition> currentIsland(ServerPlayerEntity player) {
        // At least one of the two player state flags must be set; otherwise no island is reported,
        // which also pauses visits and residence in tick.
        if (!validPlayer(player) || !player.func_233570_aj_() && !player.func_70608_bn()) {
            return Optional.empty();
        }
        // Block coordinates shifted right by 4 give chunk coordinates (x = 37 gives chunk 2). A
        // null lookup means that chunk is not available, so no island is reported rather than
        // reading an unloaded area.
        if (player.func_71121_q().func_72863_F().func_225313_a(
                player.func_233580_cy_().func_177958_n() >> 4,
                player.func_233580_cy_().func_177952_p() >> 4) == null) {
            return Optional.empty();
        }
        return LegacyLogPose.current(player);
    }

    private static CompoundNBT navigation(ServerPlayerEntity player) {
        return LegacyLogPose.navigation(player);
    }

    public static boolean isPending(UUID player) {
        return PENDING.containsKey(player);
    }

    /**
     * Always returns version 1 and a destinations list, even for an invalid player, so readers can
     * rely on those keys. An empty blockReason means the source island is ready.
     */
    public static CompoundNBT snapshot(ServerPlayerEntity player) {
        CompoundNBT result = new CompoundNBT();
        result.func_74768_a("version", 1);
        result.func_218657_a("destinations", new ListNBT());
        if (!validPlayer(player)) {
            result.func_74778_a("blockReason", "unavailable");
            return result;
        }
        WorldOptions options = WorldOptions.forLevel(player.func_71121_q());
        CompoundNBT nav = navigation(player);
        result.func_74757_a("enabled", options.fastTravelEnabled());
        result.func_74768_a("worldRadius", options.worldRadius());
        result.func_74768_a("worldHalfHeight", options.worldHalfHeight());
        result.func_74757_a("borderWrapping", options.borderWrapping());
        result.func_74757_a("northNegative", options.northNegative());
        // Three quests when quests are enabled, otherwise none; eligibility applies the same rule,
        // so the two must stay in sync.
        int requiredQuests = options.questsEnabled() ? 3 : 0;
        result.func_74768_a("questsRequired", requiredQuests);
        // Derived from the Visited compound that tick fills through LegacyTravelData.visit.
        result.func_74768_a("discoveredCount", nav.func_74775_l("Visited").func_186856_d());
        result.func_74772_a("cooldownTicksRemaining", LegacyTravelData.cooldown(nav));
        Pending pending = PENDING.get(player.func_110124_au());
        result.func_74757_a("pending", pending != null);
        result.func_74778_a("pendingDestination", pending == null ? "" : pending.destination.id());
        // Only progressive trips channel. With a trip started at server tick 1000 and the server
        // now at 1030, this reports CHANNEL_TICKS minus 30, clamped at 0 once the channel is over.
        result.func_74768_a("channelTicksRemaining", pending != null
                && pending.mode == Mode.PROGRESSIVE
                ? Math.max(0, LegacyLogPoseTravelPolicy.CHANNEL_TICKS - (player.func_184102_h().func_71259_af() - pending.started)) : 0);
        IslandDefinition current = currentIsland(player).orElse(null);
        // Stays not_on_island when no island is found; the check below then overrides any reason
        // with disabled when fast travel is off.
        String reason = "not_on_island";
        if (current != null) {
            long residence = LegacyLogPose.residenceTicks(player, current.id());
            int complete = LegacyLogPose.completedByIsland(player, current.id());
            boolean owned = sourceOwned(player, current);
            long required = LegacyLogPoseTravelPolicy.requiredResidenceTicks(current, options);
            result.func_74778_a("currentIsland", current.id());
            result.func_74778_a("currentName", current.displayName());
            result.func_74778_a("currentRegion", current.region().name());
            result.func_74757_a("claimRequired", options.claimMode() && current.claimable());
            result.func_74757_a("sourceOwned", owned);
            result.func_74772_a("residenceTicks", residence);
            result.func_74772_a("requiredResidenceTicks", required);
            result.func_74768_a("questsComplete", complete);
            reason = LegacyLogPoseTravelPolicy.sourceReason(owned, complete, requiredQuests, residence, required);
        }
        if (!options.fastTravelEnabled()) reason = "disabled";
        result.func_74757_a("sourceReady", reason.isEmpty());
        result.func_74778_a("blockReason", reason);
        // Sorting by display name then id gives a stable order even when names repeat. The loop
        // lists only visited islands and skips the current one.
        List<IslandDefinition> targets = new ArrayList<>(IslandCatalog.all(LegacyLogPose.seed(player)));
        targets.sort(Comparator.comparing(IslandDefinition::displayName).thenComparing(IslandDefinition::id));
        ListNBT destinations = new ListNBT();
        for (IslandDefinition target : targets) {
            if (!nav.func_74775_l("Visited").func_74767_n(target.id())
                    || current != null && target.id().equals(current.id())) continue;
            CompoundNBT row = new CompoundNBT();
            row.func_74778_a("id", target.id());
            row.func_74778_a("name", target.displayName());
            row.func_74778_a("region", target.region().name());
            // Both keys carry the same dimension string.
            row.func_74778_a("layer", LayerWorlds.dimensionFor(target));
            row.func_74778_a("dimension", LayerWorlds.dimensionFor(target));
            row.func_74768_a("x", target.centerX());
            row.func_74768_a("z", target.centerZ());
            // Always true, because unvisited islands were skipped above.
            row.func_74757_a("visited", true);
            boolean connected = current != null && LegacyLogPose.connected(
                    player, current.id(), target.id());
            row.func_74757_a("connected", connected);
            // A missing destination level is passed to the policy as not permitted by claims, so
            // the row gets a reason instead of failing.
            ServerWorld level = LayerWorlds.levelFor(player.func_184102_h(), target);
            String targetReason = LegacyLogPoseTravelPolicy.targetReason(true, connected,
                    level != null && LegacyClaims.permitted(level, player, landingBase(level, target)),
                    progressionAllowed(player, target));
            row.func_74757_a("allowed", targetReason.isEmpty());
            row.func_74778_a("reason", targetReason);
            destinations.add(row);
        }
        result.func_218657_a("destinations", destinations);
        return result;
    }

    /**
     * Checks run in a fixed order and the first failure is messaged and returns false: player,
     * fast travel, Log Pose, slot, source island, destination, eligibility, then destination
     * level. On success the trip is queued as PROGRESSIVE and the number 5 is passed as a
     * translation argument.
     */
    public static boolean requestTravel(ServerPlayerEntity player, String destinationId) {
        if (!validPlayer(player)) {
            message(player, "unavailable");
            return false;
        }
        if (!WorldOptions.forLevel(player.func_71121_q()).fastTravelEnabled()) {
            message(player, "disabled");
            return false;
        }
        if (!LegacyLogPose.carrying(player)) {
            message(player, "missing_log_pose");
            return false;
        }
        // availableSlot sends its own message.
        if (!availableSlot(player)) return false;
        IslandDefinition source = currentIsland(player).orElse(null);
        if (source == null) {
            message(player, "not_on_island");
            return false;
        }
        IslandDefinition target = IslandCatalog.byId(LegacyLogPose.seed(player), destinationId)
                .orElse(null);
        if (target == null) {
            message(player, "destination_missing");
            return false;
        }
        String reason = eligibility(player, source, target);
        if (!reason.isEmpty()) {
            message(player, reason);
            return false;
        }
        ServerWorld level = LayerWorlds.levelFor(player.func_184102_h(), target);
        if (level == null) {
            message(player, "destination_missing");
            return false;
        }
        // The source island id is stored so tickTravel can cancel the trip when the player is no
        // longer on that island during the channel.
        enqueue(new Pending(player, source.id(), target, level, Mode.PROGRESSIVE));
        message(player, "channeling", 5);
        return true;
    }

    /**
     * When fast travel is enabled, public requests take the full progressive path. The
     * unrestricted PUBLIC mode is used only while fast travel is off, and tickTravel cancels it
     * with disabled if that changes.
     */
    public static boolean requestPublicTravel(ServerPlayerEntity player, String destinationId) {
        if (!validPlayer(player) || !WorldOptions.forLevel(player.func_71121_q()).publicIslandTeleport()) {
            message(player, "disabled");
            return false;
        }
        if (WorldOptions.forLevel(player.func_71121_q()).fastTravelEnabled()) {
            return requestTravel(player, destinationId);
        }
        return unrestricted(player, destinationId, Mode.PUBLIC);
    }

    /**
     * Skips Log Pose, source-island, cooldown, quest, claim and progression checks; only the
     * permission test, which tickTravel repeats, gates the trip.
     */
    public static boolean requestAdministrativeTravel(ServerPlayerEntity player, String destinationId) {
        if (!validPlayer(player) || !administrativePermission(player)) {
            message(player, "unavailable");
            return false;
        }
        return unrestricted(player, destinationId, Mode.ADMINISTRATIVE);
    }

    /**
     * Shared by PUBLIC and ADMINISTRATIVE trips. The source is an empty string because no source
     * island is required, and tickTravel compares the source only for progressive trips.
     */
    private static boolean unrestricted(ServerPlayerEntity player, String id, Mode mode) {
        if (!availableSlot(player)) return false;
        IslandDefinition target = IslandCatalog.byId(LegacyLogPose.seed(player), id).orElse(null);
        if (target == null) {
            message(player, "destination_missing");
            return false;
        }
        ServerWorld level = LayerWorlds.levelFor(player.func_184102_h(), target);
        // Unrestricted trips must also land in a legacy world, which requestTravel does not check
        // here.
        if (level == null || !LayerWorlds.isLegacy(level)) {
            message(player, "destination_missing");
            return false;
        }
        // Public trips check claims at the planned landing base and check progression;
        // administrative trips skip both.
        String reason = mode == Mode.ADMINISTRATIVE ? ""
                : targetReason(player, target, level, landingBase(level, target));
        if (!reason.isEmpty()) {
            message(player, reason);
            return false;
        }
        enqueue(new Pending(player, "", target, level, mode));
        message(player, "loading");
        return true;
    }

    /**
     * Rejects a second trip for the same player and any trip beyond the global cap. It also
     * rejects players who fail either mount check, which tickTravel repeats every tick.
     */
    private static boolean availableSlot(ServerPlayerEntity player) {
        if (PENDING.containsKey(player.func_110124_au()) || PENDING.size() >= MAX_PENDING) {
            message(player, "busy");
            return false;
        }
        if (player.func_184218_aH() || player.func_184207_aI()) {
            message(player, "mounted");
            return false;
        }
        return true;
    }

    /**
     * Cancels any travel LayerWorlds holds for this UUID before storing, then puts the trip;
     * availableSlot already ensured no PENDING entry exists.
     */
    private static void enqueue(Pending trip) {
        LayerWorlds.cancel(trip.player.func_110124_au());
        PENDING.put(trip.player.func_110124_au(), trip);
    }

    /**
     * tickTravel re-evaluates this every tick, so losing both conditions mid-trip cancels the trip
     * with unavailable.
     */
    private static boolean administrativePermission(ServerPlayerEntity player) {
        return player.func_211513_k(2) || player.func_184812_l_();
    }

    /**
     * Passes when claim mode is off or the island is not claimable; otherwise the player's crew
     * team must equal the island's claim owner.
     */
    private static boolean sourceOwned(ServerPlayerEntity player, IslandDefinition source) {
        return !WorldOptions.forLevel(player.func_71121_q()).claimMode()
                || !source.claimable()
                || LegacyCrews.team(player.func_71121_q(), player.func_110124_au())
                .equals(LegacyClaims.owner(player.func_71121_q(), source.id()));
    }

    /**
     * Only Red Line destinations are gated, and only while both hazards and the mmnm rules are on.
     * With the compat mod present, adept Busoshoku is required; without it, doriki must reach
     * 20000, so 19999.5 yields haki_required through targetReason.
     */
    private static boolean progressionAllowed(ServerPlayerEntity player, IslandDefinition target) {
        WorldOptions options = WorldOptions.forLevel(player.func_71121_q());
        return !options.hazardsEnabled() || !options.mmnmRules()
                || target.region() != RegionType.RED_LINE
                || (MineMineNoMiCompat.available(player)
                ? MineMineNoMiCompat.adeptBusoshoku(player)
                : LegacyProgression.doriki(player) >= 20_000.0D);
    }

    /**
     * The claim check runs first, so a protected destination reports destination_protected even
     * when progression would also fail.
     */
    private static String targetReason(ServerPlayerEntity player, IslandDefinition target,
                                       ServerWorld level, BlockPos position) {
        if (!LegacyClaims.permitted(level, player, position)) return "destination_protected";
        return progressionAllowed(player, target) ? "" : "haki_required";
    }

    /**
     * Order: disabled, then any nonzero cooldown, then source-island reasons, then target reasons.
     * tickTravel repeats this every tick of a progressive trip, so a new cooldown, a lost claim or
     * an option change during the channel cancels the trip.
     */
    private static String eligibility(ServerPlayerEntity player, IslandDefinition source, IslandDefinition target) {
        WorldOptions options = WorldOptions.forLevel(player.func_71121_q());
        CompoundNBT nav = navigation(player);
        if (!options.fastTravelEnabled()) return "disabled";
        if (LegacyTravelData.cooldown(nav) > 0L) return "cooldown";
        String reason = LegacyLogPoseTravelPolicy.sourceReason(sourceOwned(player, source),
                LegacyLogPose.completedByIsland(player, source.id()),
                options.questsEnabled() ? 3 : 0,
                LegacyLogPose.residenceTicks(player, source.id()),
                LegacyLogPoseTravelPolicy.requiredResidenceTicks(source, options));
        if (!reason.isEmpty()) return reason;
        ServerWorld targetLevel = LayerWorlds.levelFor(player.func_184102_h(), target);
        return LegacyLogPoseTravelPolicy.targetReason(LegacyLogPose.visited(player, target.id()),
                LegacyLogPose.connected(player, source.id(), target.id()),
                targetLevel != null && LegacyClaims.permitted(
                targetLevel, player, landingBase(targetLevel, target)),
                progressionAllowed(player, target));
    }

    /**
     * The cooldown counts down on every player tick while the player is valid, even away from
     * islands. Island tracking runs only when the player's own tick counter is a multiple of 10.
     */
    public static void tick(ServerPlayerEntity player) {
        if (!validPlayer(player)) {
            PRESENCE.remove(player.func_110124_au());
            return;
        }
        CompoundNBT nav = navigation(player);
        long cooldown = LegacyTravelData.cooldown(nav);
        if (cooldown > 0L) {
            LegacyTravelData.setCooldown(nav, cooldown - 1L);
            LegacyRuntimeData.get(player.func_71121_q()).changed();
        }
        // Only every tenth player tick samples the island.
        if (player.field_70173_aa % 10 != 0) return;
        IslandDefinition island = currentIsland(player).orElse(null);
        if (island == null) {
            PRESENCE.remove(player.func_110124_au());
            return;
        }
        LegacyTravelData.visit(nav, island.id());
        LegacyLogPose.routes(player, island);
        int now = player.func_184102_h().func_71259_af();
        // Residence is credited only when the previous sample was the same entity object on the
        // same island at an earlier server tick. The gap is capped at 10, so samples at ticks 500
        // and 530 credit 10, not 30; the first sample after a reset credits nothing.
        Presence previous = PRESENCE.put(player.func_110124_au(),
                new Presence(island.id(), now, player));
        if (previous != null && previous.player == player
                && previous.island.equals(island.id()) && now > previous.tick) {
            LegacyTravelData.addResidence(nav, island.id(), Math.min(10, now - previous.tick));
        }
        // visit and routes may have changed the navigation data, so the runtime data is marked
        // changed on every sample.
        LegacyRuntimeData.get(player.func_71121_q()).changed();
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Ticks once per player per tick, at the END phase, for server players only.
        if (event.phase == TickEvent.Phase.END
                && event.player instanceof ServerPlayerEntity) {
            tick((ServerPlayerEntity) event.player);
        }
    }

    /**
     * Lowest priority lets other handlers adjust the amount first. Any positive amount cancels a
     * pending trip, and cancel does nothing when there is no trip. tickTravel also catches health
     * drops directly.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        if (event.getAmount() > 0.0F && event.getEntityLiving() instanceof ServerPlayerEntity) {
            cancel(event.getEntityLiving().func_110124_au(), "damaged");
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        if (event.getAmount() > 0.0F && event.getEntityLiving() instanceof ServerPlayerEntity) {
            cancel(event.getEntityLiving().func_110124_au(), "damaged");
        }
    }

    /**
     * Clearing presence makes residence on the next island start from a fresh sample.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntityLiving() instanceof ServerPlayerEntity) {
            cancel(event.getEntityLiving().func_110124_au(), "interrupted");
            PRESENCE.remove(event.getEntityLiving().func_110124_au());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        forget(event.getPlayer().func_110124_au());
    }

    /**
     * A dimension change is expected only while the trip is committing to its own target world;
     * any other change cancels the trip. Presence is always dropped, so residence restarts in the
     * new world.
     */
    @SubscribeEvent
    public static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        Pending trip = PENDING.get(event.getPlayer().func_110124_au());
        if (trip == null || !trip.committing
                || !event.getTo().equals(trip.target.func_234923_W_())) {
            cancel(event.getPlayer().func_110124_au(), "interrupted");
        }
        PRESENCE.remove(event.getPlayer().func_110124_au());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) tickServer(server);
    }

    /**
     * Iterates over a copy because tickTravel removes entries, and skips trips that belong to
     * another server instance.
     */
    public static void tickServer(MinecraftServer server) {
        for (Pending trip : new ArrayList<>(PENDING.values())) {
            if (trip.server == server) tickTravel(trip);
        }
    }

    /**
     * Runs one step per server tick: validate the player, detect damage, apply mode-specific
     * checks, wait out the channel, start loading, time out, wait for the futures, confirm the
     * chunks, pick a landing, re-check claims there, raise the landing for surface islands,
     * teleport, verify arrival and finish.
     */
    private static void tickTravel(Pending trip) {
        ServerPlayerEntity player = trip.player;
        // Cancels when the player changed world or mounted, when the server no longer maps the
        // target key to the same world object, or when a progressive trip lost its Log Pose.
        if (!validPlayer(player) || player.func_71121_q() != trip.sourceLevel
                || player.func_184218_aH() || player.func_184207_aI()
                || trip.server.func_71218_a(trip.target.func_234923_W_()) != trip.target
                || trip.mode == Mode.PROGRESSIVE && !LegacyLogPose.carrying(player)) {
            cancel(player.func_110124_au(), "interrupted");
            return;
        }
        float health = player.func_110143_aJ();
        float absorption = player.func_110139_bj();
        // A tolerance of 0.0001 absorbs float noise. A drop from 20.0 to 19.5 cancels with
        // damaged, while a rise to 20.5 becomes the new baseline below, so later losses are
        // measured from the higher value.
        if (!Float.isFinite(health) || !Float.isFinite(absorption)
                || health < trip.health - 0.0001F
                || absorption < trip.absorption - 0.0001F) {
            cancel(player.func_110124_au(), "damaged");
            return;
        }
        trip.health = health;
        trip.absorption = absorption;
        String reason;
        if (trip.mode == Mode.ADMINISTRATIVE) {
            reason = administrativePermission(player) ? "" : "unavailable";
        } else if (trip.mode == Mode.PUBLIC) {
            WorldOptions options = WorldOptions.forLevel(player.func_71121_q());
            // Once fast travel is enabled, public trips must use the progressive route, so this
            // one is cancelled with disabled.
            reason = options.fastTravelEnabled() || !options.publicIslandTeleport()
                    ? "disabled"
                    : targetReason(player, trip.destination, trip.target, trip.base);
        } else {
            // Squared distance 0.25 allows 0.5 blocks of movement from where the request was made.
            if (player.func_213303_ch().func_72436_e(trip.origin) > 0.25D) {
                cancel(player.func_110124_au(), "moved");
                return;
            }
            IslandDefinition current = currentIsland(player).orElse(null);
            if (current == null || !current.id().equals(trip.source)) {
                cancel(player.func_110124_au(), "interrupted");
                return;
            }
            reason = eligibility(player, current, trip.destination);
        }
        if (!reason.isEmpty()) {
            cancel(player.func_110124_au(), reason);
            return;
        }
        // The channel wait comes after all checks, so every check runs on each tick of the
        // channel.
        if (trip.mode == Mode.PROGRESSIVE
                && trip.server.func_71259_af() - trip.started < LegacyLogPoseTravelPolicy.CHANNEL_TICKS) return;
        // An empty futures list means loading has not started. If beginLoading throws partway,
        // fail cancels the trip and release frees the tickets already added.
        if (trip.futures.isEmpty()) {
            try {
                beginLoading(trip);
                message(player, "loading");
            } catch (RuntimeException failure) {
                fail(trip, failure);
            }
            return;
        }
        if (System.nanoTime() - trip.loadingStarted > LOAD_TIMEOUT) {
            cancel(player.func_110124_au(), "load_failed");
            return;
        }
        if (trip.futures.stream().anyMatch(future -> !future.isDone())) return;
        try {
            for (CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>> future : trip.futures) {
                // A completed future without a chunk, or a cancelled future whose join throws,
                // ends in the catch below, which logs the failure and cancels with load_failed.
                if (!future.join().left().isPresent()) {
                    throw new IllegalStateException("FULL destination unavailable");
                }
            }
            // Wait until every requested chunk is actually available on the server thread.
            for (ChunkPos chunk : trip.chunks) {
                if (trip.target.func_72863_F().func_225313_a(chunk.field_77276_a,
                        chunk.field_77275_b) == null) return;
            }
            // A null result means no safe spot was found; the trip is cancelled with
            // unsafe_destination.
            BlockPos landing = safeLanding(trip);
            if (landing == null) {
                cancel(player.func_110124_au(), "unsafe_destination");
                return;
            }
            if (trip.mode != Mode.ADMINISTRATIVE) {
                // Claims are checked again at the real landing, which can differ from the base the
                // request was checked against.
                reason = targetReason(player, trip.destination, trip.target, landing);
                if (!reason.isEmpty()) {
                    cancel(player.func_110124_au(), reason);
                    return;
                }
            }
            // Surface destinations are lifted through highPosition; arriving elevated later grants
            // starter spawn protection.
            boolean elevated = trip.destination.layer() == IslandLayer.SURFACE;
            if (elevated) {
                landing = LegacyLandingSafety.highPosition(player, landing, false);
                if (landing == null) {
                    cancel(player.func_110124_au(), "unsafe_destination");
                    return;
                }
            }
            // The flag is true only during the teleport so onDimension accepts this move, and
            // finally clears it even if the teleport throws.
            trip.committing = true;
            try {
                player.func_200619_a(trip.target, landing.func_177958_n() + 0.5D,
                        landing.func_177956_o(), landing.func_177952_p() + 0.5D,
                        player.field_70177_z, player.field_70125_A);
            } finally {
                trip.committing = false;
            }
            // Arrival needs the player in the target world, not removed, registered there under
            // its UUID, and within 2 blocks (squared 4.0) of the landing center. Otherwise the
            // player is restored to the origin unless already properly in the source world, and
            // the trip is cancelled.
            if (player.func_71121_q() != trip.target || player.field_70128_L
                    || trip.target.func_217461_a(player.func_110124_au()) != player
                    || player.func_213303_ch().func_72436_e(new Vector3d(
                    landing.func_177958_n() + 0.5D, landing.func_177956_o(),
                    landing.func_177952_p() + 0.5D)) > 4.0D) {
                if (player.func_71121_q() != trip.sourceLevel || player.field_70128_L
                        || trip.sourceLevel.func_217461_a(player.func_110124_au()) != player) {
                    AsyncWorldTravel.restorePlayer(player, trip.sourceLevel, trip.origin);
                }
                cancel(player.func_110124_au(), "interrupted");
                return;
            }
            // If the teleport's events removed or replaced this trip, the path that did so handles
            // cleanup.
            if (PENDING.get(player.func_110124_au()) != trip) return;
            // Clears fall distance and motion so the arrival keeps no fall damage or momentum from
            // before the teleport.
            player.field_70143_R = 0.0F;
            player.func_213317_d(Vector3d.field_186680_a);
            if (elevated) {
                StarterSpawnProtection.grant(player);
                player.func_230245_c_(false);
            }
            // Only progressive trips start a cooldown.
            if (trip.mode == Mode.PROGRESSIVE) {
                LegacyTravelData.setCooldown(navigation(player), LegacyLogPoseTravelPolicy.COOLDOWN_TICKS);
                LegacyRuntimeData.get(player.func_71121_q()).changed();
            }
            // Presence is dropped so residence on the destination starts from a fresh sample.
            PRESENCE.remove(player.func_110124_au());
            PENDING.remove(player.func_110124_au());
            release(trip);
            message(player, "travelled", trip.destination.displayName());
        } catch (RuntimeException failure) {
            // Restores the player only when still connected, still the player list's entry for
            // this UUID, and no longer properly in the source world. A failure during the restore
            // is attached as suppressed so fail logs both exceptions.
            if (!player.func_193105_t() && player.func_70089_S()
                    && trip.server.func_184103_al().func_177451_a(player.func_110124_au()) == player
                    && (player.func_71121_q() != trip.sourceLevel || player.field_70128_L
                    || trip.sourceLevel.func_217461_a(player.func_110124_au()) != player)) {
                try {
                    AsyncWorldTravel.restorePlayer(player, trip.sourceLevel, trip.origin);
                } catch (RuntimeException recovery) {
                    failure.addSuppressed(recovery);
                }
            }
            fail(trip, failure);
        }
    }

    /**
     * Covers the 3x3 chunks around the base chunk: base x = 100, z = -5 gives center chunk (6, -1)
     * and chunks x 5..7, z -2..0. Each chunk gets a ticket, registered with level argument 0 and
     * this trip's ticket id, and an async load request. The LinkedHashSet lets release remove each
     * ticket exactly once with the same arguments.
     */
    private static void beginLoading(Pending trip) {
        ChunkPos center = new ChunkPos(trip.base);
        trip.loadingStarted = System.nanoTime();
        for (int z = -1; z <= 1; z++) {
            for (int x = -1; x <= 1; x++) {
                ChunkPos pos = new ChunkPos(center.field_77276_a + x, center.field_77275_b + z);
                trip.chunks.add(pos);
                trip.target.func_72863_F().func_217228_a(TICKET, pos, 0, trip.ticket);
                trip.futures.add(AsyncChunkLoads.request(trip.target, pos.field_77276_a, pos.field_77275_b));
            }
        }
    }

    /**
     * The landing base depends on the destination level's seed value and the island, so request
     * checks and Pending construction compute the same position.
     */
    private static BlockPos landingBase(ServerWorld level, IslandDefinition island) {
        return LayerWorlds.arrivalBase(level.func_72905_C(), island);
    }

    /**
     * Surface islands get a single candidate near the surface. Other layers are probed on rings of
     * radius 0, 4, 8 and 12, stepping by the radius, so radius 4 samples only dx, dz in {-4, 0,
     * 4}. Each sampled column is scanned from the base height and from the heightmap top, clamped
     * to 1..253, alternating up and down for 256 steps; safePosition rejects heights out of range,
     * and columns in unloaded chunks are skipped.
     */
    private static BlockPos safeLanding(Pending trip) {
        if (trip.destination.layer() == IslandLayer.SURFACE) {
            BlockPos surface = LegacyLandingSafety.nearSurface(trip.target, trip.player, trip.base);
            return surface != null && safePosition(trip, surface) ? surface : null;
        }
        // Probe rings around the base, scanning up and down from the base height and the local surface.
        for (int radius : new int[] {0, 4, 8, 12}) {
            for (int dz = -radius; dz <= radius; dz += Math.max(1, radius)) {
                for (int dx = -radius; dx <= radius; dx += Math.max(1, radius)) {
                    int x = trip.base.func_177958_n() + dx;
                    int z = trip.base.func_177952_p() + dz;
                    Chunk loaded = trip.target.func_72863_F().func_225313_a(x >> 4, z >> 4);
                    if (loaded == null) continue;
                    int top = loaded.func_201576_a(Heightmap.Type.MOTION_BLOCKING_NO_LEAVES,
                            x & 15, z & 15) + 1;
                    for (int preferred : new int[] {trip.base.func_177956_o(),
                            Math.max(1, Math.min(253, top))}) {
                        for (int delta = 0; delta < 256; delta++) {
                            for (int sign : new int[] {1, -1}) {
                                BlockPos position = new BlockPos(x, preferred + delta * sign, z);
                                if (safePosition(trip, position)) return position;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rejects heights outside 1..253, positions off the destination's layer, outside the island
     * footprint and outside the world boundary. It then moves the player's bounding box so its
     * feet sit at the block center at pos height, and the box must be finite, within heights 1 to
     * 256 and at most 24 blocks wide.
     */
    private static boolean safePosition(Pending trip, BlockPos pos) {
        ServerWorld level = trip.target;
        if (pos.func_177956_o() < 1 || pos.func_177956_o() > 253
                || !LegacyLogPose.matchesLayer(level, pos, trip.destination)
                || !trip.destination.contains(pos.func_177958_n(), pos.func_177952_p(), 0)
                || !WorldMapLayout.insideBoundary(pos.func_177958_n(), pos.func_177952_p(), 0,
                WorldOptions.forLevel(level))) return false;
        AxisAlignedBB box = trip.player.func_174813_aQ().func_72317_d(
                pos.func_177958_n() + 0.5D - trip.player.func_226277_ct_(),
                pos.func_177956_o() - trip.player.func_226278_cu_(),
                pos.func_177952_p() + 0.5D - trip.player.func_226281_cx_());
        if (!Double.isFinite(box.field_72340_a) || !Double.isFinite(box.field_72336_d)
                || !Double.isFinite(box.field_72339_c) || !Double.isFinite(box.field_72334_f)
                || !Double.isFinite(box.field_72338_b) || !Double.isFinite(box.field_72337_e)
                || box.field_72337_e >= 256.0D || box.field_72338_b < 1.0D
                || box.field_72336_d - box.field_72340_a > 24.0D
                || box.field_72334_f - box.field_72339_c > 24.0D) return false;
        // Every chunk under the box plus a one-block margin must be loaded: a box from x 31.2 to
        // 31.8 checks floor(30.2) >> 4 = 1 through floor(32.8) >> 4 = 2.
        for (int z = (int) Math.floor(box.field_72339_c - 1.0D) >> 4;
                 z <= (int) Math.floor(box.field_72334_f + 1.0D) >> 4; z++) {
            for (int x = (int) Math.floor(box.field_72340_a - 1.0D) >> 4;
                     x <= (int) Math.floor(box.field_72336_d + 1.0D) >> 4; x++) {
                if (level.func_72863_F().func_225313_a(x, z) == null) return false;
            }
        }
        if (!LegacyLandingSafety.dryGround(level, pos)) return false;
        // Final test: the translated box must pass the level's collision check for this player.
        return level.func_226665_a__(trip.player, box);
    }

    /**
     * Sends interrupted only if a trip existed and the player is valid; a null player is ignored.
     */
    public static void cancelTravel(ServerPlayerEntity player) {
        if (player != null) cancel(player.func_110124_au(), "interrupted");
    }

    /**
     * Removes the trip and frees its tickets and futures without messaging the player.
     */
    public static void cancelSilently(UUID id) {
        Pending trip = PENDING.remove(id);
        if (trip != null) release(trip);
    }

    /**
     * Used on logout; drops both the trip and the presence sample.
     */
    public static void forget(UUID id) {
        cancelSilently(id);
        PRESENCE.remove(id);
    }

    /**
     * Resources are always released. The reason is messaged only if the player still passes
     * validPlayer, so logged-out or replaced entities get nothing.
     */
    private static void cancel(UUID id, String reason) {
        Pending trip = PENDING.remove(id);
        if (trip == null) return;
        release(trip);
        if (validPlayer(trip.player)) message(trip.player, reason);
    }

    /**
     * Removes every ticket with the arguments used to add it and cancels unfinished futures
     * without interrupting them. Trips that never loaded have empty collections, so this does
     * nothing for them.
     */
    private static void release(Pending trip) {
        for (ChunkPos chunk : trip.chunks) {
            trip.target.func_72863_F().func_217222_b(TICKET, chunk, 0, trip.ticket);
        }
        for (CompletableFuture<?> future : trip.futures) {
            if (!future.isDone()) future.cancel(false);
        }
    }

    private static void fail(Pending trip, RuntimeException failure) {
        OnePieceWorldLikeLegacy.LOGGER.warn("Could not prepare Log Pose route {} -> {}",
                trip.source, trip.destination.id(), failure);
        cancel(trip.player.func_110124_au(), "load_failed");
    }

    /**
     * Only trips and presence samples belonging to this server are dropped; entries for other
     * server instances are left.
     */
    public static void stop(MinecraftServer server) {
        for (Pending trip : new ArrayList<>(PENDING.values())) {
            if (trip.server == server) cancelSilently(trip.player.func_110124_au());
        }
        PRESENCE.entrySet().removeIf(entry -> entry.getValue().player.func_184102_h() == server);
    }

    @SubscribeEvent
    public static void onStopping(FMLServerStoppingEvent event) {
        stop(event.getServer());
    }

    /**
     * After shutdown everything is cleared without releasing tickets, since the worlds are gone.
     */
    @SubscribeEvent
    public static void onStopped(FMLServerStoppedEvent event) {
        PENDING.clear();
        PRESENCE.clear();
    }

    /**
     * Keys are prefixed with logpose.message. and sent to the action bar; disconnected players get
     * no message.
     */
    private static void message(ServerPlayerEntity player, String key, Object... args) {
        if (player != null && !player.func_193105_t()) {
            player.func_146105_b(new TranslationTextComponent("logpose.message." + key, args), true);
        }
    }

    /**
     * PROGRESSIVE needs the full eligibility checks, a channel and a still position, and sets a
     * cooldown; PUBLIC checks claims and progression only; ADMINISTRATIVE checks only permission.
     */
    private enum Mode { PROGRESSIVE, PUBLIC, ADMINISTRATIVE }

    /**
     * Keeps the entity reference so tick can tell a new entity for the same UUID from the one
     * sampled before.
     */
    private static final class Presence {
        final String island; final int tick; final ServerPlayerEntity player;
        Presence(String island, int tick, ServerPlayerEntity player) { this.island = island; this.tick = tick; this.player = player; }
    }

    /**
     * Snapshot taken when the trip is queued: the origin for restores, the start tick for the
     * channel, and the health baseline.
     */
    private static final class Pending {
        final ServerPlayerEntity player;
        final MinecraftServer server;
        final ServerWorld sourceLevel;
        final ServerWorld target;
        final Mode mode;
        final IslandDefinition destination;
        final String source;
        final Vector3d origin;
        final int started;
        /**
         * Random per trip, so releasing one trip's tickets never removes another trip's.
         */
        final UUID ticket = UUID.randomUUID();
        final BlockPos base;
        final LinkedHashSet<ChunkPos> chunks = new LinkedHashSet<>();
        final List<CompletableFuture<Either<IChunk, ChunkHolder.IChunkLoadingError>>> futures = new ArrayList<>();
        /**
         * Baseline for damage detection; tickTravel raises it when health rises and cancels when
         * it falls.
         */
        float health;
        float absorption;
        /**
         * System.nanoTime at the start of beginLoading; zero until loading starts.
         */
        long loadingStarted;
        /**
         * True only inside the teleport call, where onDimension reads it.
         */
        boolean committing;

        Pending(ServerPlayerEntity player, String source,
                IslandDefinition destination, ServerWorld target, Mode mode) {
            this.player = player;
            this.server = player.func_184102_h();
            this.sourceLevel = player.func_71121_q();
            this.target = target;
            this.mode = mode;
            this.destination = destination;
            this.source = source;
            this.origin = player.func_213303_ch();
            this.started = server.func_71259_af();
            this.health = player.func_110143_aJ();
            this.absorption = player.func_110139_bj();
            // Computed once from the target level, so checks and loading use the same base
            // throughout the trip.
            this.base = landingBase(target, destination);
        }
    }
}
