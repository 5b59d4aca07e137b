/*
 * Moves a player, or a boat controlled by a player together with its player passengers, without
 * blocking the server thread. wrap targets another spot in the same legacy world, and page targets
 * a neighbouring layer world. queue stores a Trip in PENDING keyed by the root entity's UUID, puts
 * tickets on and starts async loads for the 3x3 chunks around the destination, and freezes the
 * root. tick then revalidates each trip, holds it in place until the loads finish, and calls
 * finish, which picks a clear Y and moves the root or transfers the boat. APPROVED marks, per
 * thread, the player and dimension a teleport is allowed for, which approvedTravel reports.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.logpose.LegacyLogPoseTravel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.block.PortalInfo;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.BoatEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.TranslationTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.server.TicketType;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.util.ITeleporter;

public final class AsyncWorldTravel {
    /**
     * Chunk ticket type compared by the trip's UUID, with a lifespan of 6000 ticks, matching the
     * trip age limit in tick.
     */
    private static final TicketType<UUID> TICKET =
            TicketType.func_223183_a("opwllegacy_boundary", UUID::compareTo, 6000);
    /**
     * Trips in progress keyed by the root entity's UUID; queue refuses a second trip for a root
     * already present.
     */
    private static final Map<UUID, Trip> PENDING = new HashMap<>();
    /**
     * Per-thread approval set only while teleportApproved runs, read by approvedTravel.
     */
    private static final ThreadLocal<Approval> APPROVED = new ThreadLocal<>();

    private AsyncWorldTravel() {
    }

    public static boolean pending(final Entity root) {
        return PENDING.containsKey(root.func_110124_au());
    }

    /**
     * True only for this exact player instance and target key; a different entity object for the
     * same player does not match.
     */
    public static boolean approvedTravel(final Entity entity, final RegistryKey<World> target) {
        final Approval approval = APPROVED.get();
        return approval != null
                && approval.player == entity
                && approval.target.equals(target);
    }

    /**
     * Sets the approval around the teleport and restores the previous value afterwards, so a
     * nested call keeps the outer approval. Throws if the player then is not alive and registered
     * as itself in target.
     */
    private static void teleportApproved(
            final ServerPlayerEntity player, final ServerWorld target, final Vector3d pos) {
        final Approval previous = APPROVED.get();
        APPROVED.set(new Approval(player, target.func_234923_W_()));
        try {
            // If the player already counts as being in target but target does not return it for
            // its UUID, it is revived and registered with target before the teleport.
            if (player.func_71121_q() == target
                    && target.func_217461_a(player.func_110124_au()) != player) {
                player.revive();
                target.func_217446_a(player);
            }
            player.func_200619_a(
                    target, pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                    player.field_70177_z, player.field_70125_A);
        } finally {
            if (previous == null) {
                APPROVED.remove();
            } else {
                APPROVED.set(previous);
            }
        }
        // Checked after the approval is cleared: the player must be in target, not dead, and be
        // the entity target returns for its UUID.
        if (player.func_71121_q() != target || player.field_70128_L
                || target.func_217461_a(player.func_110124_au()) != player) {
            throw new IllegalStateException("Passenger did not register in the approved dimension");
        }
    }

    public static void restorePlayer(
            final ServerPlayerEntity player, final ServerWorld source, final Vector3d pos) {
        teleportApproved(player, source, pos);
    }

    /**
     * x and z are where the player should arrive; the root is shifted by its offset from the
     * player so a carried player lands there. Example: player at 100 on a boat at 99.5 with x =
     * -500 sends the boat to -500.5. Y stays at the root's height.
     */
    public static boolean wrap(final ServerPlayerEntity player, final double x, final double z) {
        final Entity root = player.func_184208_bv();
        return queue(
                player,
                player.func_71121_q(),
                root.func_226277_ct_() + x - player.func_226277_ct_(),
                root.func_226278_cu_(),
                root.func_226281_cx_() + z - player.func_226281_cx_(),
                false);
    }

    /**
     * Only a boat controlled by this player may change layers, and only when LayerWorlds allows
     * the delta. The target layer is the current index plus delta, arriving at Y 3 for a positive
     * delta and 250 otherwise.
     */
    public static boolean page(final ServerPlayerEntity player, final int delta) {
        final Entity root = player.func_184208_bv();
        if (!(root instanceof BoatEntity) || root.func_184179_bs() != player
                || !LayerWorlds.canTransition(player, delta)) {
            return false;
        }
        return queue(
                player,
                player.func_184102_h().func_71218_a(
                        LayerWorlds.dimension(LayerWorlds.getLayerIndex(player.func_71121_q()) + delta)),
                root.func_226277_ct_(), delta > 0 ? 3.0D : 250.0D, root.func_226281_cx_(), true);
    }

    /**
     * Returns false with no side effects if the root already has a trip, the target is not legacy,
     * the player or root is dead, or the mount shape is unsupported.
     */
    private static boolean queue(
            final ServerPlayerEntity player, final ServerWorld target,
            final double x, final double y, final double z, final boolean page) {
        final Entity root = player.func_184208_bv();
        final MinecraftServer server = player.func_184102_h();
        if (!server.func_213162_bc()) {
            throw new IllegalStateException("Boundary travel requires server thread");
        }
        if (PENDING.containsKey(root.func_110124_au())
                || !LayerWorlds.isLegacy(target)
                || !player.func_70089_S() || root.field_70128_L) {
            return false;
        }
        final List<ServerPlayerEntity> riders = new ArrayList<>();
        // A player root is its own only rider; a boat is accepted only if every passenger is a
        // player carrying no passengers of its own.
        if (root instanceof ServerPlayerEntity) {
            riders.add((ServerPlayerEntity) root);
        } else if (root instanceof BoatEntity && root.func_184179_bs() == player) {
            for (final Entity passenger : root.func_184188_bt()) {
                if (!(passenger instanceof ServerPlayerEntity) || !passenger.func_184188_bt().isEmpty()) {
                    return false;
                }
                riders.add((ServerPlayerEntity) passenger);
            }
        } else {
            return false;
        }
        for (final ServerPlayerEntity rider : riders) {
            // Pending log pose travel for every rider is cancelled before this trip is registered.
            LegacyLogPoseTravel.cancelSilently(rider.func_110124_au());
        }
        final Trip trip = new Trip(player, root, riders, target, x, y, z, page);
        PENDING.put(root.func_110124_au(), trip);
        root.func_213317_d(Vector3d.field_186680_a);
        // Pins the root and sends riders a position correction right away, before any chunk has
        // loaded.
        hold(trip, true);
        player.func_146105_b(
                new TranslationTextComponent("message.opwllegacy.teleport.loading"), true);

        final List<CompletableFuture<?>> futures = new ArrayList<>();
        // Uses floor before the shift; x = -0.5 floors to -1 and lands in chunk -1, where
        // truncation would give chunk 0.
        final ChunkPos center = new ChunkPos(
                (int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
        for (int dx = -1; dx <= 1; ++dx) {
            for (int dz = -1; dz <= 1; ++dz) {
                final ChunkPos pos = new ChunkPos(center.field_77276_a + dx, center.field_77275_b + dz);
                trip.chunks.add(pos);
                // Each of the 9 chunks gets a level 2 ticket tagged with this trip's UUID and is
                // recorded in trip.chunks so release removes exactly these.
                target.func_72863_F().func_217228_a(TICKET, pos, 2, trip.ticket);
                futures.add(AsyncChunkLoads.request(target, pos.field_77276_a, pos.field_77275_b)
                        .thenAccept(result -> {
                            // An empty left side means the load produced an error; throwing fails
                            // the combined future.
                            if (!result.left().isPresent()) {
                                throw new IllegalStateException("Destination chunk unavailable");
                            }
                        }));
            }
        }
        trip.future = CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0]));
        // May run on the thread that completes the loads, so it only sets fields. ready is
        // volatile and written after failure, so the server thread that sees ready also sees
        // failure.
        trip.future.whenComplete((ignored, error) -> {
            trip.failure = error;
            trip.ready = true;
        });
        return true;
    }

    /**
     * A trip stays valid only while the server is up, the root is alive in its original legacy
     * world, and every rider is alive, connected, is the player list's entry for its UUID, and is
     * in source on the same root. The server must also still map the target key to the same world.
     */
    private static boolean valid(final Trip trip) {
        if (!trip.server.func_71278_l() || trip.server.func_71241_aa()
                || trip.root.field_70128_L || trip.root.field_70170_p != trip.source
                || !LayerWorlds.isLegacy(trip.source)) {
            return false;
        }
        for (final ServerPlayerEntity rider : trip.riders) {
            if (!rider.func_70089_S() || rider.func_193105_t()
                    || trip.server.func_184103_al().func_177451_a(rider.func_110124_au()) != rider
                    || rider.func_71121_q() != trip.source || rider.func_184208_bv() != trip.root) {
                return false;
            }
        }
        // Comparing size as well as containsAll means an extra passenger boarding the boat also
        // invalidates the trip.
        if (trip.root instanceof BoatEntity && (trip.root.func_184188_bt().size() != trip.riders.size()
                || !trip.root.func_184188_bt().containsAll(trip.riders))) {
            return false;
        }
        return trip.server.func_71218_a(trip.target.func_234923_W_()) == trip.target;
    }

    private static void hold(final Trip trip, final boolean correct) {
        // During a layer change the root is clamped to Y 1 through 252 while it waits; a wrap
        // keeps its current Y.
        final double y = trip.page
                ? Math.max(1.0D, Math.min(252.0D, trip.root.func_226278_cu_()))
                : trip.root.func_226278_cu_();
        trip.root.func_70107_b(trip.root.func_226277_ct_(), y, trip.root.func_226281_cx_());
        trip.root.func_213317_d(Vector3d.field_186680_a);
        for (final ServerPlayerEntity rider : trip.riders) {
            rider.field_70143_R = 0.0F;
            // Only riders that ride nothing get a client position correction; boat passengers
            // follow the boat. tick requests correction every 20 ticks.
            if (correct && !rider.func_184218_aH()) {
                rider.field_71135_a.func_147364_a(
                        rider.func_226277_ct_(), y, rider.func_226281_cx_(),
                        rider.field_70177_z, rider.field_70125_A);
            }
        }
    }

    /**
     * Shifts every entity in the root's stack by the root's offset to the destination and requires
     * a collision-free box in target for each.
     */
    private static boolean clear(final Trip trip, final double y) {
        final double dx = trip.x - trip.root.func_226277_ct_();
        final double dy = y - trip.root.func_226278_cu_();
        final double dz = trip.z - trip.root.func_226281_cx_();
        return trip.root.func_226276_cg_().allMatch(entity ->
                trip.target.func_226665_a__(entity, entity.func_174813_aQ().func_72317_d(dx, dy, dz)));
    }

    /**
     * Uses the requested Y if it is clear. A layer change has no fallback and yields NaN, while a
     * wrap scans up from the heightmap top, at least 1, through 252. Example: top 64 with 64
     * blocked and 65 clear returns 65.
     */
    private static double safeY(final Trip trip) {
        if (clear(trip, trip.y)) {
            return trip.y;
        }
        if (trip.page) {
            return Double.NaN;
        }
        final int start = trip.target.func_201676_a(
                Heightmap.Type.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(trip.x), (int) Math.floor(trip.z));
        for (int y = Math.max(1, start); y <= 252; ++y) {
            if (clear(trip, y)) {
                return y;
            }
        }
        return Double.NaN;
    }

    private static void finish(final Trip trip, final Throwable failure) {
        // Skips a trip no longer registered under its root, so a removed or replaced trip cannot
        // finish.
        if (PENDING.get(trip.root.func_110124_au()) != trip) {
            return;
        }
        try {
            // An invalid trip ends silently; the finally block still removes it and releases its
            // tickets.
            if (!valid(trip)) {
                return;
            }
            if (failure != null) {
                throw new IllegalStateException("Could not prepare boundary destination", failure);
            }
            final double y = safeY(trip);
            if (Double.isNaN(y)) {
                trip.owner.func_146105_b(
                        new TranslationTextComponent("message.opwllegacy.teleport.unsafe"), true);
                return;
            }
            if (trip.page) {
                // The boat's travel event and then each rider's must all allow the move; any
                // refusal stops before anything moves.
                if (!ForgeHooks.onTravelToDimension(trip.root, trip.target.func_234923_W_())) {
                    denied(trip);
                    return;
                }
                for (final ServerPlayerEntity rider : trip.riders) {
                    if (!ForgeHooks.onTravelToDimension(rider, trip.target.func_234923_W_())) {
                        denied(trip);
                        return;
                    }
                }
                // Validity is checked again after the travel events have run.
                if (!valid(trip)) {
                    return;
                }
                final Vector3d origin = trip.root.func_213303_ch();
                final Vector3d destination = new Vector3d(trip.x, y, trip.z);
                // Remains null until the transfer succeeds, which tells the rollback whether a
                // moved boat must be sent back.
                BoatEntity moved = null;
                try {
                    moved = transferBoat((BoatEntity) trip.root, trip.target, destination);
                    for (final ServerPlayerEntity rider : trip.riders) {
                        // Each rider is placed one block above the boat in target and must board
                        // it again; failing to board throws into the rollback.
                        teleportApproved(
                                rider, trip.target, destination.func_72441_c(0.0D, 1.0D, 0.0D));
                        if (!rider.func_184205_a(moved, true)) {
                            throw new IllegalStateException(
                                    "Passenger could not board the transferred boat");
                        }
                        rider.field_70143_R = 0.0F;
                    }
                } catch (final RuntimeException error) {
                    // If the transfer itself failed, transferBoat already restored the original
                    // boat. Otherwise the moved boat is sent back to origin; if that fails too,
                    // any live boat with the root's UUID in source, then target, is used.
                    BoatEntity returned = moved == null ? (BoatEntity) trip.root : null;
                    if (moved != null) {
                        try {
                            returned = transferBoat(moved, trip.source, origin);
                        } catch (final RuntimeException rollbackFailure) {
                            error.addSuppressed(rollbackFailure);
                            returned = liveBoat(trip.source, trip.root.func_110124_au());
                            if (returned == null) {
                                returned = liveBoat(trip.target, trip.root.func_110124_au());
                            }
                        }
                    }
                    if (returned == null) {
                        throw new IllegalStateException(
                                "No registered boat available for passenger recovery", error);
                    }
                    // Each rider is returned above the recovered boat and reboards it if it
                    // reached that world. Per-rider failures are attached to the original error,
                    // which is rethrown to the outer handler.
                    for (final ServerPlayerEntity rider : trip.riders) {
                        try {
                            teleportApproved(rider, (ServerWorld) returned.field_70170_p,
                                    returned.func_213303_ch().func_72441_c(0.0D, 1.0D, 0.0D));
                            if (rider.func_71121_q() == returned.field_70170_p) {
                                rider.func_184205_a(returned, true);
                            }
                        } catch (final RuntimeException passengerFailure) {
                            error.addSuppressed(passengerFailure);
                        }
                    }
                    throw error;
                }
            } else {
                trip.root.func_223102_j(trip.x, y, trip.z);
            }
            // Fall distance is cleared so the move is not counted as a fall.
            trip.riders.forEach(player -> player.field_70143_R = 0.0F);
        } catch (final RuntimeException error) {
            OnePieceWorldLikeLegacy.LOGGER.error(
                    "Could not finish boundary travel for {}", trip.owner.func_110124_au(), error);
            if (trip.owner.func_70089_S()) {
                trip.owner.func_146105_b(
                        new TranslationTextComponent("message.opwllegacy.teleport.failed"), true);
            }
        } finally {
            // Runs on every exit, including validity and height rejections, so the trip never
            // stays in PENDING or keeps its tickets.
            PENDING.remove(trip.root.func_110124_au());
            release(trip);
        }
    }

    private static void denied(final Trip trip) {
        trip.owner.func_146105_b(
                new TranslationTextComponent("message.opwllegacy.teleport.failed"), true);
    }

    private static BoatEntity liveBoat(final ServerWorld world, final UUID id) {
        final Entity entity = world.func_217461_a(id);
        return entity instanceof BoatEntity && !entity.field_70128_L
                ? (BoatEntity) entity
                : null;
    }

    /**
     * Moves the boat to pos in target through a teleporter that builds a fresh copy, then removes
     * the original from source. On failure it kills any copy and restores the original, throwing
     * if that also fails.
     */
    private static BoatEntity transferBoat(
            final BoatEntity boat, final ServerWorld target, final Vector3d pos) {
        final ServerWorld source = (ServerWorld) boat.field_70170_p;
        final Entity[] candidate = new Entity[1];
        try {
            final Entity moved = boat.changeDimension(target, new ITeleporter() {
                @Override
                public PortalInfo getPortalInfo(
                        final Entity entity, final ServerWorld destination,
                        final Function<ServerWorld, PortalInfo> ignored) {
                    return new PortalInfo(pos, Vector3d.field_186680_a, entity.field_70177_z, entity.field_70125_A);
                }

                @Override
                public Entity placeEntity(
                        final Entity entity, final ServerWorld current, final ServerWorld destination,
                        final float yaw, final Function<Boolean, Entity> ignored) {
                    // The copy is recorded before any check so the catch block can kill it even
                    // when placement fails.
                    final Entity copy = entity.func_200600_R().func_200721_a(destination);
                    candidate[0] = copy;
                    if (!(copy instanceof BoatEntity)) {
                        return null;
                    }
                    copy.func_180432_n(entity);
                    copy.func_70012_b(
                            pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                            entity.field_70177_z, entity.field_70125_A);
                    copy.func_213317_d(Vector3d.field_186680_a);
                    // Returning null when target refuses the copy makes the checks after
                    // changeDimension throw.
                    return destination.func_217376_c(copy) ? copy : null;
                }
            });
            // The result must be a different, live boat in target that target returns for its
            // UUID; anything else counts as a failed transfer.
            if (!(moved instanceof BoatEntity) || moved == boat || moved.field_70128_L
                    || moved.field_70170_p != target
                    || target.func_217461_a(moved.func_110124_au()) != moved) {
                throw new IllegalStateException("Boat dimension transfer was not registered");
            }
            source.removeEntity(boat, true);
            return (BoatEntity) moved;
        } catch (final RuntimeException error) {
            if (candidate[0] != null) {
                candidate[0].func_70106_y();
            }
            // The original is revived and added back only if source no longer returns it for its
            // UUID.
            boat.revive();
            if (source.func_217461_a(boat.func_110124_au()) != boat
                    && !source.func_217376_c(boat)) {
                throw new IllegalStateException(
                        "Could not restore the original boat after rejected transfer", error);
            }
            throw error;
        }
    }

    /**
     * Iterates a copy because entries are removed during the loop, and skips other servers' trips.
     * Trips that are invalid or older than 6000 ticks are dropped without a message.
     */
    public static void tick(final MinecraftServer server) {
        for (final Trip trip : new ArrayList<>(PENDING.values())) {
            if (trip.server != server) {
                continue;
            }
            if (!valid(trip) || server.func_71259_af() - trip.tick > 6_000) {
                PENDING.remove(trip.root.func_110124_au());
                release(trip);
            } else if (trip.ready) {
                finish(trip, trip.failure);
            } else {
                hold(trip, server.func_71259_af() % 20 == 0);
            }
        }
    }

    /**
     * Drops every trip in which the given UUID is a rider, releasing its tickets.
     */
    public static void cancel(final UUID player) {
        for (final Trip trip : new ArrayList<>(PENDING.values())) {
            if (trip.riders.stream().anyMatch(rider -> rider.func_110124_au().equals(player))) {
                PENDING.remove(trip.root.func_110124_au());
                release(trip);
            }
        }
    }

    public static void stop(final MinecraftServer server) {
        for (final Trip trip : new ArrayList<>(PENDING.values())) {
            if (trip.server == server) {
                PENDING.remove(trip.root.func_110124_au());
                release(trip);
            }
        }
    }

    /**
     * Removes the tickets added in queue with the same level and trip UUID, and cancels the
     * combined future if unfinished. Cancelling the allOf future does not cancel the individual
     * chunk requests.
     */
    private static void release(final Trip trip) {
        for (final ChunkPos chunk : trip.chunks) {
            trip.target.func_72863_F().func_217222_b(TICKET, chunk, 2, trip.ticket);
        }
        if (trip.future != null && !trip.future.isDone()) {
            trip.future.cancel(false);
        }
    }

    /**
     * One pending move. source and tick come from the owner at creation, and tick is the start of
     * the 6000-tick age limit.
     */
    private static final class Trip {
        /**
         * Random UUID tagging only this trip's chunk tickets.
         */
        final UUID ticket = UUID.randomUUID();
        final MinecraftServer server;
        final ServerWorld source;
        final ServerWorld target;
        final Entity root;
        final ServerPlayerEntity owner;
        final List<ServerPlayerEntity> riders;
        final List<ChunkPos> chunks = new ArrayList<>();
        final double x;
        final double y;
        final double z;
        final boolean page;
        final int tick;
        CompletableFuture<Void> future;
        /**
         * Written by the completion callback on any thread and read by tick on the server thread.
         */
        volatile boolean ready;
        Throwable failure;

        Trip(final ServerPlayerEntity owner, final Entity root,
                final List<ServerPlayerEntity> riders, final ServerWorld target, final double x,
                final double y, final double z, final boolean page) {
            this.owner = owner;
            this.root = root;
            this.riders = riders;
            this.server = owner.func_184102_h();
            this.source = owner.func_71121_q();
            this.target = target;
            this.x = x;
            this.y = y;
            this.z = z;
            this.page = page;
            this.tick = this.server.func_71259_af();
        }
    }

    /**
     * Player instance and dimension key that a teleport is approved for.
     */
    private static final class Approval {
        final ServerPlayerEntity player;
        final RegistryKey<World> target;

        Approval(final ServerPlayerEntity player, final RegistryKey<World> target) {
            this.player = player;
            this.target = target;
        }
    }
}
