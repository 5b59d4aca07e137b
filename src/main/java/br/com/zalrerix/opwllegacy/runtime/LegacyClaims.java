/*
 * Keeps per-island crew scores and ownership in the "Claims" section of the world's runtime data,
 * and turns the placed-block anchors of owned islands into protection zones. Scores grow through
 * add and through place, which pays points once per block position. An island gets its first owner
 * when a crew reaches the first-claim points. review applies weekly decay, clears owners whose
 * crew is gone and hands islands to challengers. Protection lookups use a spatial index built
 * lazily and cached per runtime data object; owner or trust changes call invalidate so the next
 * lookup rebuilds it, while place and broken patch it in place. reconcile then turns owned-island
 * counts into each player's Dominion value.
 */
package br.com.zalrerix.opwllegacy.runtime;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.logpose.LegacyLogPose;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;

import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.Constants;

public final class LegacyClaims {
    /**
     * Each anchor is registered in every 256-block grid cell that its protection square reaches,
     * so a lookup only scans the one cell holding the queried position.
     */
    private static final int CELL_SIZE = 256;
    /**
     * Weak keys let a cached index be dropped once its runtime data object is no longer referenced
     * elsewhere.
     */
    private static final Map<LegacyRuntimeData, ProtectionIndex> PROTECTION = new WeakHashMap<>();

    private LegacyClaims() {}

    public static boolean enabled(ServerWorld world) {
        return LegacyRuntimeEvents.isWorld(world) && WorldOptions.forLevel(world).claimMode();
    }

    /**
     * Get-or-create: even a plain read of an unknown id stores an empty compound, and later loops
     * over Claims will see that entry.
     */
    private static CompoundNBT island(ServerWorld world, String id) {
        CompoundNBT all = LegacyRuntimeData.get(world).section("Claims");
        if (!all.func_150297_b(id, Constants.NBT.TAG_COMPOUND)) {
            all.func_218657_a(id, new CompoundNBT());
        }
        return all.func_74775_l(id);
    }

    /**
     * Returns an empty string while the island is unclaimed.
     */
    public static String owner(ServerWorld world, String id) {
        return island(world, id).func_74779_i("Owner");
    }

    /**
     * A crew with no stored score reads as 0.
     */
    public static double score(ServerWorld world, String id, String team) {
        return island(world, id).func_74775_l("Scores").func_74769_h(team);
    }

    public static void add(ServerPlayerEntity player, IslandDefinition island, double amount) {
        // Rejects non-finite, zero or negative amounts, and also players for whom either of the
        // two player-state checks is true.
        if (!enabled(player.func_71121_q()) || !island.claimable() || !Double.isFinite(amount) || amount <= 0.0 || player.func_184812_l_() || player.func_175149_v()) {
            return;
        }
        CompoundNBT state = island(player.func_71121_q(), island.getId());
        if (!state.func_150297_b("Scores", Constants.NBT.TAG_COMPOUND)) {
            state.func_218657_a("Scores", new CompoundNBT());
        }
        CompoundNBT scores = state.func_74775_l("Scores");
        String crew = LegacyCrews.team(player.func_71121_q(), player.func_110124_au());
        // The new total is capped at 1e12. For example, with 95 stored and 10 added, the crew
        // holds 105.
        scores.func_74780_a(crew, Math.min(1.0e12, score(player.func_71121_q(), island.getId(), crew) + amount));
        // Only an unowned island can be claimed here. With firstClaimPoints 100, the 105 above
        // makes this crew the owner, and its trust and anchors start empty. Changing ownership
        // moves protection and Dominion, hence invalidate and reconcile.
        if (state.func_74779_i("Owner").isEmpty() && scores.func_74769_h(crew) >= WorldOptions.forLevel(player.func_71121_q()).firstClaimPoints()) {
            state.func_74778_a("Owner", crew);
            state.func_218657_a("Trust", new CompoundNBT());
            state.func_218657_a("Anchors", new ListNBT());
            invalidate(player.func_71121_q());
            reconcile(player.func_71121_q());
        }
        LegacyRuntimeData.get(player.func_71121_q()).changed();
    }

    public static void place(ServerPlayerEntity player, BlockPos position) {
        if (!enabled(player.func_71121_q())) {
            return;
        }
        // Chooses among islands that contain the position and match the player's layer, taking the
        // nearest centre by squared distance when several overlap.
        Optional<IslandDefinition> nearest = IslandCatalog.all(LegacyLogPose.seed(player)).stream()
                .filter(candidate -> candidate.contains(position.func_177958_n(), position.func_177952_p(), 0)
                        && LegacyLogPose.matchesLayer(player.func_71121_q(), position, candidate))
                .min(Comparator.comparingLong(value -> value.distanceSquared(position.func_177958_n(), position.func_177952_p())));
        if (!nearest.isPresent()) {
            return;
        }
        IslandDefinition island = nearest.get();
        LegacyRuntimeData data = LegacyRuntimeData.get(player.func_71121_q());
        CompoundNBT state = island(player.func_71121_q(), island.getId());
        if (!state.func_150297_b("Placed", Constants.NBT.TAG_COMPOUND)) {
            state.func_218657_a("Placed", new CompoundNBT());
        }
        CompoundNBT placed = state.func_74775_l("Placed");
        // The key joins the dimension and the packed position, so each position pays placement
        // points at most once per island, even after the block is broken and placed again.
        String key = player.func_71121_q().func_234923_W_().func_240901_a_() + ":" + position.func_218275_a();
        if (!placed.func_74764_b(key)) {
            placed.func_74757_a(key, true);
            add(player, island, WorldOptions.forLevel(player.func_71121_q()).blockPlacePoints());
        }
        // Only the owning crew's placements become anchors. Each position and dimension pair is
        // recorded once.
        if (LegacyCrews.team(player.func_71121_q(), player.func_110124_au()).equals(state.func_74779_i("Owner"))) {
            ListNBT anchors = state.func_150295_c("Anchors", Constants.NBT.TAG_COMPOUND);
            boolean recorded = false;
            String dimension = player.func_71121_q().func_234923_W_().func_240901_a_().toString();
            for (int index = 0; index < anchors.size(); index++) {
                if (anchors.func_150305_b(index).func_74763_f("Pos") == position.func_218275_a()
                        && dimension.equals(anchors.func_150305_b(index).func_74779_i("Dimension"))) {
                    recorded = true;
                    break;
                }
            }
            if (!recorded) {
                CompoundNBT anchor = new CompoundNBT();
                anchor.func_74772_a("Pos", position.func_218275_a());
                anchor.func_74778_a("Dimension", dimension);
                anchors.add(anchor);
                // The list is stored back so that it is kept even when Anchors was missing and the
                // read returned a detached empty list.
                state.func_218657_a("Anchors", anchors);
                ProtectionIndex index = PROTECTION.get(data);
                // A cached index is patched directly. When there is none, the next lookup builds
                // one from the NBT, which already includes this anchor.
                if (index != null) {
                    index.add(island.getId(), state, anchor);
                }
            }
        }
        data.changed();
    }

    public static boolean permitted(ServerPlayerEntity player, BlockPos position) {
        return permitted(player.func_71121_q(), player, position);
    }

    public static boolean permitted(ServerWorld world, ServerPlayerEntity player, BlockPos position) {
        // Unprotected worlds and players passing the level-2 permission check are always allowed.
        if (!enabled(world) || player.func_211513_k(2)) {
            return true;
        }
        Protection protection = protection(world, position);
        // Otherwise the player is allowed when no anchor covers the position, when their crew owns
        // the protecting island, or when their UUID is trusted there.
        return protection == null || protection.owner.equals(LegacyCrews.team(world, player.func_110124_au())) || protection.trust.func_74767_n(player.func_110124_au().toString());
    }

    public static String protectedOwner(ServerWorld world, BlockPos position) {
        Protection protection = protection(world, position);
        // Returns an empty string when no anchor covers the position.
        return protection == null ? "" : protection.owner;
    }

    public static void broken(ServerWorld world, BlockPos position) {
        if (!enabled(world)) {
            return;
        }
        // The index is built if absent, so that removing the anchor from it has something to act
        // on.
        ProtectionIndex index = PROTECTION.computeIfAbsent(LegacyRuntimeData.get(world), ignored -> new ProtectionIndex(world));
        List<Protection> cell = index.cells.get(cell(world.func_234923_W_().func_240901_a_().toString(),
                Math.floorDiv(position.func_177958_n(), CELL_SIZE), Math.floorDiv(position.func_177952_p(), CELL_SIZE)));
        if (cell == null) {
            return;
        }
        Set<String> affected = new HashSet<>();
        for (Protection value : cell) {
            // Only anchors exactly at the broken position count; blocks that are merely inside a
            // protected radius change nothing.
            if (value.pos.equals(position)) {
                affected.add(value.island);
            }
        }
        if (affected.isEmpty()) {
            return;
        }
        CompoundNBT islands = LegacyRuntimeData.get(world).section("Claims");
        for (String id : affected) {
            ListNBT anchors = islands.func_74775_l(id).func_150295_c("Anchors", Constants.NBT.TAG_COMPOUND);
            // Walks backwards so that removing a slot does not shift entries still to be checked.
            for (int slot = anchors.size() - 1; slot >= 0; slot--) {
                if (anchors.func_150305_b(slot).func_74763_f("Pos") == position.func_218275_a()
                        && anchors.func_150305_b(slot).func_74779_i("Dimension").equals(world.func_234923_W_().func_240901_a_().toString())) {
                    anchors.remove(slot);
                }
            }
            index.remove(world.func_234923_W_().func_240901_a_().toString(), position, id);
        }
        LegacyRuntimeData.get(world).changed();
    }

    public static boolean trust(ServerPlayerEntity player, UUID target, boolean allowed) {
        // Acts on the island the player is currently on, and only when the player's crew owns it.
        Optional<IslandDefinition> island = LegacyLogPose.current(player);
        if (!island.isPresent() || !enabled(player.func_71121_q())) {
            return false;
        }
        CompoundNBT state = island(player.func_71121_q(), island.get().getId());
        if (!state.func_74779_i("Owner").equals(LegacyCrews.team(player.func_71121_q(), player.func_110124_au()))) {
            return false;
        }
        if (!state.func_150297_b("Trust", Constants.NBT.TAG_COMPOUND)) {
            state.func_218657_a("Trust", new CompoundNBT());
        }
        state.func_74775_l("Trust").func_74757_a(target.toString(), allowed);
        LegacyRuntimeData.get(player.func_71121_q()).changed();
        // Rebuilt protections must read the current Trust compound, since Protection keeps a
        // reference to the compound it was built with.
        invalidate(player.func_71121_q());
        return true;
    }

    public static void tick(ServerWorld world) {
        // Runs a non-administrative review when world game time is a multiple of 1200 ticks.
        if (!enabled(world) || world.func_82737_E() % 1200L != 0L) {
            return;
        }
        review(world, false);
    }

    public static void review(ServerWorld world, boolean administrative) {
        if (!enabled(world)) {
            return;
        }
        LegacyRuntimeData data = LegacyRuntimeData.get(world);
        CompoundNBT clock = data.section("ClaimClock");
        long now = System.currentTimeMillis();
        // Reviews follow wall-clock time, not game time. The first call only schedules NextReview
        // one interval ahead, so nothing is conquered yet unless the call is administrative.
        long interval = WorldOptions.forLevel(world).reviewMinutes() * 60_000L;
        if (!clock.func_74764_b("NextReview")) {
            clock.func_74772_a("NextReview", now + interval);
        }
        boolean periodic = administrative || now >= clock.func_74763_f("NextReview");
        // Finds the latest Sunday 03:00 at or before now in a fixed time zone. On a Sunday before
        // 03:00, previousOrSame returns today at 03:00, which lies in the future, so one week is
        // subtracted.
        ZonedDateTime local = ZonedDateTime.now(ZoneId.of("America/Sao_Paulo"));
        ZonedDateTime latestSunday = local.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY))
                .withHour(3).withMinute(0).withSecond(0).withNano(0);
        if (latestSunday.isAfter(local)) {
            latestSunday = latestSunday.minusWeeks(1);
        }
        long decayMoment = latestSunday.toEpochSecond();
        // Decay needs an earlier LastDecay older than that boundary. The first review only records
        // the boundary, and because LastDecay is set to the boundary later, each boundary decays
        // scores once. With weeklyDecayPercent 10, a score of 200 becomes 180.
        boolean decay = clock.func_74764_b("LastDecay") && clock.func_74763_f("LastDecay") < decayMoment;
        CompoundNBT islands = data.section("Claims");
        boolean ownersCleared = false;
        for (String id : islands.func_150296_c()) {
            CompoundNBT island = islands.func_74775_l(id);
            CompoundNBT scores = island.func_74775_l("Scores");
            if (decay) {
                for (String team : scores.func_150296_c()) {
                    scores.func_74780_a(team, scores.func_74769_h(team) * (1.0 - WorldOptions.forLevel(world).weeklyDecayPercent() / 100.0));
                }
            }
            String owner = island.func_74779_i("Owner");
            // Owners whose crew no longer exists are cleared on every review, periodic or not, and
            // their trust and anchors are reset with them.
            if (!owner.isEmpty() && !LegacyCrews.exists(world, owner)) {
                island.func_74778_a("Owner", owner = "");
                island.func_218657_a("Trust", new CompoundNBT());
                island.func_218657_a("Anchors", new ListNBT());
                ownersCleared = true;
            }
            if (!periodic) {
                continue;
            }
            // Example: with a minimum of 100, an owner score of 80 and an advantage of 1.5,
            // required is max(100, 120) = 120. An unowned island starts from firstClaimPoints
            // instead.
            double required = Math.max(WorldOptions.forLevel(world).conquestMinimumPoints(), scores.func_74769_h(owner) * WorldOptions.forLevel(world).conquestAdvantage());
            String best = owner;
            double bestScore = owner.isEmpty() ? WorldOptions.forLevel(world).firstClaimPoints() : required;
            for (String crew : scores.func_150296_c()) {
                if (!LegacyCrews.exists(world, crew)) continue;
                double points = scores.func_74769_h(crew);
                // On an owned island, each challenger must also pass the conquest check against
                // the owner's score.
                if (!owner.isEmpty() && !LegacyRuntimeMath.conquest(points, scores.func_74769_h(owner), WorldOptions.forLevel(world).conquestMinimumPoints(), WorldOptions.forLevel(world).conquestAdvantage())) {
                    continue;
                }
                // Meeting the bar is enough. The first crew whose points equal bestScore displaces
                // the owner, and a later equal crew replaces it only if its id sorts lower. So
                // crews "b" and "a", both at 120, leave "a" as best.
                if (!crew.equals(owner) && (points > bestScore || (points == bestScore && (best.equals(owner) || crew.compareTo(best) < 0)))) {
                    best = crew;
                    bestScore = points;
                }
            }
            // A change of owner wipes trust and anchors, so the new crew's protection starts from
            // nothing.
            if (!best.equals(owner)) {
                island.func_74778_a("Owner", best);
                island.func_218657_a("Trust", new CompoundNBT());
                island.func_218657_a("Anchors", new ListNBT());
            }
        }
        // LastDecay is kept in epoch seconds, while NextReview is kept in milliseconds.
        clock.func_74772_a("LastDecay", decayMoment);
        if (periodic) {
            clock.func_74772_a("NextReview", now + interval);
        }
        data.changed();
        // Owners may have changed, so the cached index is dropped; reconcile runs every time
        // regardless.
        if (periodic || ownersCleared) {
            invalidate(world);
        }
        reconcile(world);
    }

    /**
     * Dominion is the number of islands owned by the player's crew times dominionDoriki. When
     * claims are disabled, every known player's value drops to 0. Afterwards, every player on the
     * server's list is reconciled.
     */
    public static void reconcile(ServerWorld world) {
        LegacyRuntimeData data = LegacyRuntimeData.get(world);
        Map<UUID, Integer> owned = new HashMap<>();
        if (enabled(world)) {
            for (String id : data.section("Claims").func_150296_c()) {
                for (UUID member : LegacyCrews.members(world, owner(world, id))) {
                    owned.put(member, owned.getOrDefault(member, 0) + 1);
                }
            }
        }
        for (String key : data.section("Players").func_150296_c()) {
            try {
                UUID uuid = UUID.fromString(key);
                data.player(uuid).func_74780_a("Dominion", (double) owned.getOrDefault(uuid, 0) * WorldOptions.forLevel(world).dominionDoriki());
            } catch (IllegalArgumentException ignored) {
                // Corrupt keys cannot identify a player.
            }
        }
        for (ServerPlayerEntity player : world.func_73046_m().func_184103_al().func_181057_v()) {
            LegacyProgression.reconcile(player);
        }
        data.changed();
    }

    public static void adminScore(ServerWorld world, String islandId, UUID player, double amount) {
        CompoundNBT island = island(world, islandId);
        if (!island.func_150297_b("Scores", Constants.NBT.TAG_COMPOUND)) {
            island.func_218657_a("Scores", new CompoundNBT());
        }
        // Sets rather than adds the score of the player's crew, clamped to [0, 1e12]. Ownership is
        // not re-evaluated until the next review.
        island.func_74775_l("Scores").func_74780_a(LegacyCrews.team(world, player), Math.max(0.0, Math.min(1.0e12, amount)));
        LegacyRuntimeData.get(world).changed();
    }

    public static void adminOwner(ServerWorld world, String islandId, String crewId) {
        CompoundNBT island = island(world, islandId);
        // Sets the owner directly, without checking that the crew exists. A missing crew is
        // cleared at the next review.
        island.func_74778_a("Owner", crewId);
        island.func_218657_a("Trust", new CompoundNBT());
        island.func_218657_a("Anchors", new ListNBT());
        invalidate(world);
        LegacyRuntimeData.get(world).changed();
        reconcile(world);
    }

    public static void invalidate(ServerWorld world) {
        // The next protection or broken call rebuilds the index from the NBT.
        PROTECTION.remove(LegacyRuntimeData.get(world));
    }

    public static void clear() {
        PROTECTION.clear();
    }

    private static Protection protection(ServerWorld world, BlockPos position) {
        if (!enabled(world)) {
            return null;
        }
        LegacyRuntimeData data = LegacyRuntimeData.get(world);
        // Builds the index on first use. The first anchor in the position's cell whose range
        // covers the position decides; that order comes from sorted island ids, with later
        // placements appended at the end.
        ProtectionIndex index = PROTECTION.computeIfAbsent(data, ignored -> new ProtectionIndex(world));
        List<Protection> cell = index.cells.get(cell(world.func_234923_W_().func_240901_a_().toString(),
                Math.floorDiv(position.func_177958_n(), CELL_SIZE), Math.floorDiv(position.func_177952_p(), CELL_SIZE)));
        if (cell == null) {
            return null;
        }
        for (Protection value : cell) {
            if (LegacyRuntimeMath.protectedByAnchor(position.func_177958_n(), position.func_177956_o(), position.func_177952_p(),
                    value.pos.func_177958_n(), value.pos.func_177956_o(), value.pos.func_177952_p(), index.radius)) {
                return value;
            }
        }
        return null;
    }

    private static String cell(String dimension, int x, int z) {
        // Example key: "minecraft:overworld:-1:3" for cell x -1, z 3.
        return dimension + ":" + x + ":" + z;
    }

    /**
     * A snapshot of one anchor. The owner string is fixed when the index is built, while trust is
     * the island's Trust compound held by reference.
     */
    private static final class Protection {
        private final BlockPos pos;
        private final String owner;
        private final CompoundNBT trust;
        private final String island;

        private Protection(BlockPos pos, String owner, CompoundNBT trust, String island) {
            this.pos = pos;
            this.owner = owner;
            this.trust = trust;
            this.island = island;
        }
    }

    private static final class ProtectionIndex {
        /**
         * Taken from the options when the index is built. A later change to the option only
         * applies after invalidate.
         */
        private final int radius;
        private final Map<String, List<Protection>> cells = new HashMap<>();

        private ProtectionIndex(ServerWorld world) {
            this.radius = WorldOptions.forLevel(world).protectionRadius();
            CompoundNBT islands = LegacyRuntimeData.get(world).section("Claims");
            List<String> ids = new ArrayList<>(islands.func_150296_c());
            // Ids are sorted so cell lists, and therefore which overlapping anchor wins a lookup,
            // come out in a fixed order. Unowned islands contribute nothing.
            Collections.sort(ids);
            for (String id : ids) {
                CompoundNBT island = islands.func_74775_l(id);
                String owner = island.func_74779_i("Owner");
                if (owner.isEmpty()) {
                    continue;
                }
                ListNBT anchors = island.func_150295_c("Anchors", Constants.NBT.TAG_COMPOUND);
                for (int index = 0; index < anchors.size(); index++) {
                    add(id, island, anchors.func_150305_b(index));
                }
            }
        }

        private void add(String island, CompoundNBT state, CompoundNBT anchor) {
            BlockPos pos = BlockPos.func_218283_e(anchor.func_74763_f("Pos"));
            String dimension = anchor.func_74779_i("Dimension");
            // An anchor without a stored dimension is indexed as the overworld.
            if (dimension.isEmpty()) {
                dimension = "minecraft:overworld";
            }
            Protection value = new Protection(pos, state.func_74779_i("Owner"), state.func_74775_l("Trust"), island);
            // The anchor covers the square pos ± radius. For x = 250 and radius 10, floorDiv(240,
            // 256) = 0 and floorDiv(260, 256) = 1, so it is registered in x cells 0 and 1.
            int minX = Math.floorDiv(pos.func_177958_n() - radius, CELL_SIZE);
            int maxX = Math.floorDiv(pos.func_177958_n() + radius, CELL_SIZE);
            int minZ = Math.floorDiv(pos.func_177952_p() - radius, CELL_SIZE);
            int maxZ = Math.floorDiv(pos.func_177952_p() + radius, CELL_SIZE);
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    cells.computeIfAbsent(cell(dimension, x, z), ignored -> new ArrayList<>()).add(value);
                }
            }
        }

        private void remove(String dimension, BlockPos pos, String island) {
            // Uses the same cell range as add, which matches because radius is fixed for the life
            // of the index.
            int minX = Math.floorDiv(pos.func_177958_n() - radius, CELL_SIZE);
            int maxX = Math.floorDiv(pos.func_177958_n() + radius, CELL_SIZE);
            int minZ = Math.floorDiv(pos.func_177952_p() - radius, CELL_SIZE);
            int maxZ = Math.floorDiv(pos.func_177952_p() + radius, CELL_SIZE);
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    String key = cell(dimension, x, z);
                    List<Protection> cell = cells.get(key);
                    if (cell == null) {
                        continue;
                    }
                    // Drops only this island's entry at this exact position; empty cells are
                    // removed so lookups there return null straight away.
                    cell.removeIf(value -> value.pos.equals(pos) && value.island.equals(island));
                    if (cell.isEmpty()) {
                        cells.remove(key);
                    }
                }
            }
        }
    }
}
