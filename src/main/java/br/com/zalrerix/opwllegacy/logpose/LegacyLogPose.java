/*
 * Tracks each player's Log Pose navigation and island quests, keeping all state in the player's
 * account compound from the world's runtime data, under Navigation, Quests, ParkedQuests and
 * several counters. Each tick resolves the island the player stands on, records the arrival, tops
 * up the quest slots and adds visit, survey, sleep and travel progress, then pushes the chosen
 * destination onto every Log Pose the player carries. The public advance, distinct and hasActivity
 * methods let other code report or test quest progress. Player actions go through claim, track and
 * destination, and claim and track need a Log Pose in hand. The mutating methods mark the runtime
 * data changed, and snapshot gathers the whole state into one view for the screen.
 */
package br.com.zalrerix.opwllegacy.logpose;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;
import br.com.zalrerix.opwllegacy.item.LogPoseItem;
import br.com.zalrerix.opwllegacy.runtime.LegacyProgression;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeData;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeEvents;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceGeography;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.common.util.FakePlayer;

public final class LegacyLogPose {
    /**
     * Prefix of the translation keys that snapshot builds for quest task names and descriptions.
     */
    private static final String PREFIX = "screen.opwllegacy.log_pose.";
    /**
     * Quest types that generate chooses from. Order matters because the seeded random indexes into
     * this order, so reordering or inserting types changes which quest a given seed, player and
     * serial produce.
     */
    private static final String[] TYPES = { "survey", "defeat_mobs", "write_book", "build", "break", "sleep",
            "eat", "fish", "open_container", "travel", "visit" };
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private LegacyLogPose() {
    }

    /**
     * Looks up the account compound for the player's UUID in the runtime data of the player's
     * server world; every field this class stores hangs off it.
     */
    private static CompoundNBT account(ServerPlayerEntity player) {
        return LegacyRuntimeData.get(player.func_71121_q()).player(player.func_110124_au());
    }

    /**
     * Gives the compound that the Visited, Recognized, Completed, Destination and LastIsland keys
     * and the Previous walk fields below are read from and written to.
     */
    public static CompoundNBT navigation(ServerPlayerEntity player) {
        CompoundNBT account = account(player);
        // The Navigation compound is created on first use and stored in the account,
        // so callers always get an attached tag.
        if (!account.func_150297_b("Navigation", Constants.NBT.TAG_COMPOUND)) account.func_218657_a("Navigation", new CompoundNBT());
        return account.func_74775_l("Navigation");
    }

    /**
     * When Quests is absent, the tag library returns a fresh empty list that is not stored, which
     * is why ensure writes the list back into the account.
     */
    private static ListNBT quests(ServerPlayerEntity player) { return account(player).func_150295_c("Quests", Constants.NBT.TAG_COMPOUND); }

    /**
     * Uses the overworld's seed whatever dimension the player is in, so the island catalog comes
     * out the same from every layer world.
     */
    public static long seed(ServerPlayerEntity player) {
        return player.func_71121_q().func_73046_m().func_71218_a(World.field_234918_g_).func_72905_C();
    }

    /**
     * True only when a Log Pose is in the main hand or the off hand; allowedAction relies on this
     * for claim and track.
     */
    public static boolean held(ServerPlayerEntity player) {
        return player.func_184614_ca().func_77973_b() instanceof LogPoseItem
                || player.func_184592_cb().func_77973_b() instanceof LogPoseItem;
    }

    /**
     * Unlike held, this scans every inventory slot, so a Log Pose anywhere in the inventory
     * counts.
     */
    public static boolean carrying(ServerPlayerEntity player) {
        for (int slot = 0; slot < player.field_71071_by.func_70302_i_(); slot++) {
            if (player.field_71071_by.func_70301_a(slot).func_77973_b() instanceof LogPoseItem) return true;
        }
        return false;
    }

    public static boolean visited(ServerPlayerEntity player, String island) {
        // A missing Visited compound or a missing key both read as false.
        return navigation(player).func_74775_l("Visited").func_74767_n(island);
    }
    public static long residenceTicks(ServerPlayerEntity player, String island) {
        return LegacyTravelData.residence(navigation(player), island);
    }
    public static int completedByIsland(ServerPlayerEntity player, String island) {
        // Negative stored counts are clamped to zero, and a missing key reads as zero.
        return Math.max(0, account(player).func_74775_l("CompletedQuestsByIsland").func_74762_e(island));
    }
    public static boolean connected(ServerPlayerEntity player, String source, String target) {
        return LegacyTravelData.connected(navigation(player), source, target);
    }
    /**
     * Returns empty outside the mod's worlds or when no island passes the layer check. When
     * islands overlap, dividing squared distance by squared radius ranks them by how deep the
     * player is inside each: 50 blocks from a radius-100 center gives 0.25, while 150 blocks from
     * a radius-400 center gives about 0.14, so the larger island wins.
     */
    public static Optional<IslandDefinition> current(ServerPlayerEntity player) {
        if (!LegacyRuntimeEvents.isWorld(player.func_71121_q())) return Optional.empty();
        // Fast path: the catalog's direct lookup at the player's block column, accepted only when
        // the player is also on that island's layer.
        Optional<IslandDefinition> found = IslandCatalog.at(seed(player), player.func_233580_cy_().func_177958_n(), player.func_233580_cy_().func_177952_p(), 0);
        if (found.isPresent() && matchesLayer(player.func_71121_q(), player.func_233580_cy_(), found.get())) return found;
        // Overlapping islands: prefer the one whose center is relatively closest to the player
        return IslandCatalog.all(seed(player)).stream()
                .filter(island -> island.contains(player.func_233580_cy_().func_177958_n(), player.func_233580_cy_().func_177952_p(), 0)
                        && matchesLayer(player.func_71121_q(), player.func_233580_cy_(), island))
                .min(Comparator.comparingDouble(island -> (double) island.distanceSquared(player.func_226277_ct_(), player.func_226281_cx_())
                        / (island.getRadius() * island.getRadius())));
    }
    /**
     * First requires the world to be the island's layer world, then lets the travel policy compare
     * the player's stacked height with the ground height under them.
     */
    public static boolean matchesLayer(ServerWorld world, BlockPos position, IslandDefinition island) {
        if (!LayerWorlds.matches(world, island)) return false;
        Chunk loaded = world.func_72863_F().func_225313_a(
                position.func_177958_n() >> 4, position.func_177952_p() >> 4);
        // Only an already loaded chunk is read; when none is returned the position counts as no
        // match.
        if (loaded == null) return false;
        // The heightmap surface is shifted by 256 per layer index so it sits on the same stacked
        // scale as sourceY; a surface at 64 in layer 2 becomes 576.
        int top = loaded.func_201576_a(Heightmap.Type.MOTION_BLOCKING_NO_LEAVES,
                position.func_177958_n() & 15, position.func_177952_p() & 15) + LayerWorlds.getLayerIndex(world) * 256;
        return LegacyLogPoseTravelPolicy.matchesLayer(island.layer(), LayerWorlds.sourceY(world, position.func_177956_o()),
                top, WorldOptions.forLevel(world).verticalVersion());
    }
    /**
     * Returns early outside the mod's worlds and for dead, spectating or fake players; past that
     * check it always ends by syncing the Log Pose target.
     */
    public static void tick(ServerPlayerEntity player) {
        if (!LegacyRuntimeEvents.isWorld(player.func_71121_q()) || !player.func_70089_S()
                || player.func_175149_v() || player instanceof FakePlayer) return;
        Optional<IslandDefinition> current = current(player);
        // Island bookkeeping runs only while standing on the ground or sleeping, so flying or
        // falling over an island neither visits it nor counts distance.
        if (current.isPresent() && (player.func_233570_aj_() || player.func_70608_bn())) {
            // The arrival is recorded before ensure, so the frontier already includes this island
            // when new visit quests choose route targets from it.
            visit(player, current.get());
            ensure(player, current.get());
            advance(player, "visit", 1, current.get().getId());
            // Survey counts distinct 32-block cells; floorDiv rounds negatives down, so x -1 and z
            // 70 give the cell "-1:2".
            String cell = Math.floorDiv(player.func_233580_cy_().func_177958_n(), 32) + ":" + Math.floorDiv(player.func_233580_cy_().func_177952_p(), 32);
            distinct(player, "survey", cell);
            // Sleeping counts once per in-game day: a day time of 50000 gives the key "2".
            if (player.func_70608_bn()) distinct(player, "sleep", Long.toString(Math.floorDiv(player.func_71121_q().func_72820_D(), 24000L)));
            CompoundNBT nav = navigation(player);
            // Walked distance on the same island counts toward travel quests; jumps over 32 blocks are ignored
            if (nav.func_74767_n("HavePrevious") && current.get().getId().equals(nav.func_74779_i("PreviousIsland"))) {
                double delta = Math.hypot(player.func_226277_ct_() - nav.func_74769_h("PreviousX"), player.func_226281_cx_() - nav.func_74769_h("PreviousZ"));
                if (delta <= 32.0D) {
                    // Fractions carry over between ticks: a leftover of 0.4 plus a 2.7-block step
                    // gives 3.1, so travel advances by 3 and 0.1 is kept.
                    double total = nav.func_74769_h("WalkFraction") + delta;
                    if (total >= 1.0D) advance(player, "travel", (int) total, current.get().getId());
                    nav.func_74780_a("WalkFraction", total % 1.0D);
                }
            }
            // The previous position is stored even after an ignored jump, so the next step is
            // measured from where the player landed.
            nav.func_74757_a("HavePrevious", true);
            nav.func_74780_a("PreviousX", player.func_226277_ct_());
            nav.func_74780_a("PreviousZ", player.func_226281_cx_());
            nav.func_74778_a("PreviousIsland", current.get().getId());
        } else {
            // Leaving the ground or the island drops the previous position, so the distance across
            // the gap is never counted as travel.
            navigation(player).func_74757_a("HavePrevious", false);
        }
        syncTarget(player);
    }
    /**
     * Hands the arrival to the discovery frontier along with the seed, then marks the runtime data
     * changed.
     */
    private static void visit(ServerPlayerEntity player, IslandDefinition island) {
        LegacyDiscoveryFrontier.arrive(navigation(player), seed(player), island.id());
        LegacyRuntimeData.get(player.func_71121_q()).changed();
    }
    /**
     * Fills the quest slots up to the configured count for the island the player is on; it does
     * nothing when quests are disabled.
     */
    public static void ensure(ServerPlayerEntity player, IslandDefinition origin) {
        if (!LegacyRuntimeEvents.isWorld(player.func_71121_q()) || !WorldOptions.forLevel(player.func_71121_q()).questsEnabled()) return;
        ListNBT quests = quests(player);
        int slots = WorldOptions.forLevel(player.func_71121_q()).questCount();
        ListNBT parked = account(player).func_150295_c("ParkedQuests", Constants.NBT.TAG_COMPOUND);
        // While fast travel is on and fewer than three quests were finished on this island, slots
        // are reserved for quests local to it; the supplier builds local quests, which never pick
        // visit.
        boolean localRequired = WorldOptions.forLevel(player.func_71121_q()).fastTravelEnabled()
                && completedByIsland(player, origin.id()) < 3;
        if (localRequired) {
            LegacyQuestSlots.reserveLocal(quests, parked, origin.id(), slots,
                    () -> generate(player, origin, quests, true));
        }
        // Parked quests return first, taken from the head of the list as copies before removal.
        // Only then are new quests generated, and each one sees the growing list, so it avoids
        // every type already present.
        while (quests.size() < slots && !parked.isEmpty()) {
            quests.add(parked.func_150305_b(0).func_74737_b());
            parked.remove(0);
        }
        while (quests.size() < slots) quests.add(generate(player, origin, quests));
        // Both lists are stored back because a list that was missing came back detached from the
        // account.
        account(player).func_218657_a("Quests", quests);
        account(player).func_218657_a("ParkedQuests", parked);
        LegacyRuntimeData.get(player.func_71121_q()).changed();
    }
    private static CompoundNBT generate(ServerPlayerEntity player, IslandDefinition origin, ListNBT existing) {
        return generate(player, origin, existing, false);
    }
    /**
     * Builds one quest compound without adding it anywhere; the caller places it.
     */
    private static CompoundNBT generate(ServerPlayerEntity player, IslandDefinition origin, ListNBT existing, boolean local) {
        CompoundNBT account = account(player);
        // The serial is increased and saved before anything else, so each generated quest gets a
        // new seed input.
        long serial = account.func_74763_f("QuestSerial") + 1L;
        account.func_74772_a("QuestSerial", serial);
        // Deterministic per world seed, player and quest serial
        Random random = new Random(seed(player) ^ player.func_110124_au().getMostSignificantBits()
                ^ player.func_110124_au().getLeastSignificantBits() ^ (serial * -7046029254386353131L));
        // Types already in the existing list are excluded, and local quests also exclude visit.
        Set<String> occupied = new HashSet<>();
        for (int index = 0; index < existing.size(); index++) occupied.add(existing.func_150305_b(index).func_74779_i("Type"));
        List<String> choices = new ArrayList<>();
        for (String type : TYPES) {
            if (occupied.contains(type) || (local && "visit".equals(type))) continue;
            choices.add(type);
        }
        // Random draws happen in a fixed order (type, visit destination, target, Doriki, Belly),
        // so adding a draw earlier shifts every later value for the same seed.
        String type = choices.get(random.nextInt(choices.size()));
        IslandDefinition destination = origin;
        // A visit quest targets a random route from the origin; with no routes it falls back to
        // survey at the origin.
        if ("visit".equals(type)) {
            List<IslandDefinition> candidates = routes(player, origin);
            if (!candidates.isEmpty()) destination = candidates.get(random.nextInt(candidates.size()));
            else type = "survey";
        }
        // Targets: survey and defeat_mobs 3 to 6, build and break 12 to 24, eat, fish and
        // open_container 2 to 4, travel 128 to 256 blocks, and write_book, sleep and visit 1.
        int target = "survey".equals(type) ? 3 + random.nextInt(4)
                : "defeat_mobs".equals(type) ? 3 + random.nextInt(4)
                : "build".equals(type) || "break".equals(type) ? 12 + random.nextInt(13)
                : "eat".equals(type) ? 2 + random.nextInt(3)
                : "fish".equals(type) || "open_container".equals(type) ? 2 + random.nextInt(3)
                : "travel".equals(type) ? 128 + random.nextInt(129) : 1;
        CompoundNBT quest = new CompoundNBT();
        // The Id comes from UUID.randomUUID rather than the seeded random, so ids differ across
        // regenerations even when type, target and rewards repeat.
        quest.func_74778_a("Id", UUID.randomUUID().toString());
        quest.func_74772_a("Serial", serial);
        quest.func_74778_a("Type", type);
        quest.func_74778_a("Island", destination.getId());
        quest.func_74768_a("Target", target);
        quest.func_74768_a("Progress", 0);
        // Rewards scale by the world multiplier: Doriki has a base of 10 to 25, and Belly a base
        // of 150 to 300 that is rounded afterwards, so a base of 200 with multiplier 1.5 gives
        // 300.
        double multiplier = WorldOptions.forLevel(player.func_71121_q()).questRewardMultiplier();
        quest.func_74780_a("RewardDoriki", (10 + random.nextInt(16)) * multiplier);
        quest.func_74772_a("RewardBelly", Math.round((150 + random.nextInt(151)) * multiplier));
        return quest;
    }
    /**
     * Adds progress to every unpaid quest of this type on this island. Nothing changes when quests
     * are disabled, for creative or spectating players, or when the amount is zero or negative.
     */
    public static void advance(ServerPlayerEntity player, String type, int amount, String island) {
        if (!LegacyRuntimeEvents.isWorld(player.func_71121_q())
                || !WorldOptions.forLevel(player.func_71121_q()).questsEnabled() || player.func_184812_l_()
                || player.func_175149_v() || amount <= 0) return;
        ListNBT quests = quests(player);
        for (int index = 0; index < quests.size(); index++) {
            CompoundNBT quest = quests.func_150305_b(index);
            if (type.equals(quest.func_74779_i("Type")) && island.equals(quest.func_74779_i("Island"))
                    && !quest.func_74767_n("Paid")) {
                // A single call adds at most 10000, negative progress is treated as zero, and the
                // result is capped at the target: progress 5, target 6 and amount 3 give 6.
                quest.func_74768_a("Progress", Math.min(quest.func_74762_e("Target"),
                        Math.max(0, quest.func_74762_e("Progress")) + Math.min(amount, 10_000)));
            }
        }
        // Marks the data changed even when no quest matched.
        LegacyRuntimeData.get(player.func_71121_q()).changed();
    }
    /**
     * Counts only while the player is on a resolved island, and credits that island.
     */
    public static void advance(ServerPlayerEntity player, String type, int amount) {
        current(player).ifPresent(island -> advance(player, type, amount, island.getId()));
    }

    /**
     * Adds one per new key, so reporting the same key again for the same quest adds nothing. Only
     * unpaid, unfinished quests of this type on the current island take part, and their Seen
     * compounds hold the keys already counted.
     */
    public static void distinct(ServerPlayerEntity player, String type, String key) {
        Optional<IslandDefinition> island = current(player);
        if (!island.isPresent() || !WorldOptions.forLevel(player.func_71121_q()).questsEnabled()
                || player.func_184812_l_() || player.func_175149_v()) return;
        ListNBT quests = quests(player);
        for (int index = 0; index < quests.size(); index++) {
            CompoundNBT quest = quests.func_150305_b(index);
            if (!type.equals(quest.func_74779_i("Type")) || !island.get().getId().equals(quest.func_74779_i("Island"))
                    || quest.func_74767_n("Paid") || quest.func_74762_e("Progress") >= quest.func_74762_e("Target")) continue;
            // A Seen entry of any type other than compound is replaced with an
            // empty one.
            if (!quest.func_150297_b("Seen", Constants.NBT.TAG_COMPOUND)) quest.func_218657_a("Seen", new CompoundNBT());
            CompoundNBT seen = quest.func_74775_l("Seen");
            if (!seen.func_74764_b(key)) {
                seen.func_74757_a(key, true);
                quest.func_74768_a("Progress", quest.func_74762_e("Progress") + 1);
            }
        }
        LegacyRuntimeData.get(player.func_71121_q()).changed();
    }
    /**
     * Pays out one finished, unpaid quest by Id for a player holding a Log Pose, and returns true
     * only when the claim went through.
     */
    public static boolean claim(ServerPlayerEntity player, String id) {
        if (!allowedAction(player) || !WorldOptions.forLevel(player.func_71121_q()).questsEnabled())
            return false;
        ListNBT quests = quests(player);
        for (int index = 0; index < quests.size(); index++) {
            CompoundNBT quest = quests.func_150305_b(index);
            if (id.equals(quest.func_74779_i("Id")) && !quest.func_74767_n("Paid")
                    && quest.func_74762_e("Progress") >= quest.func_74762_e("Target")) {
                LegacyRuntimeData data = LegacyRuntimeData.get(player.func_71121_q());
                boolean nativeStats = MineMineNoMiCompat.available(player);
                // The native reward is paid first, and if it is refused nothing else has been
                // touched.
                if (nativeStats && !LogPoseNativeRewards.pay(player, quest)) return false;
                // The account copy is taken after the native payout so it can be restored if the
                // completion cannot be saved.
                CompoundNBT before = nativeStats ? data.player(player.func_110124_au()).func_74737_b() : null;
                // The replacement's origin is the current island, else the last island, else the
                // island nearest the player.
                IslandDefinition origin = current(player).orElseGet(() ->
                        IslandCatalog.byId(seed(player), navigation(player).func_74779_i("LastIsland"))
                                .orElse(IslandCatalog.nearest(seed(player), player.func_226277_ct_(), player.func_226281_cx_())));
                // The replacement is drawn against the current list, which still holds the claimed
                // quest, so its type is picked from types not already listed.
                CompoundNBT replacement = generate(player, origin, quests);
                boolean paid = data.claimReward(player.func_110124_au(), id, replacement);
                // If the native side cannot record the completion, the account is rolled back to
                // the copy and the claim reports failure.
                if (paid && nativeStats && !LogPoseNativeRewards.persistCompletion(player, data)) {
                    data.restorePlayer(player.func_110124_au(), before);
                    return false;
                }
                // Progression is reconciled only after a successful claim.
                if (paid) LegacyProgression.reconcile(player);
                return paid;
            }
        }
        return false;
    }
    /**
     * Points the Log Poses at a quest's island through destination, so an unrecognized quest
     * island still needs a route from the current or last island.
     */
    public static boolean track(ServerPlayerEntity player, String id) {
        if (!allowedAction(player) || !WorldOptions.forLevel(player.func_71121_q()).questsEnabled())
            return false;
        ListNBT quests = quests(player);
        for (int index = 0; index < quests.size(); index++) {
            CompoundNBT quest = quests.func_150305_b(index);
            if (id.equals(quest.func_74779_i("Id"))) return destination(player, quest.func_74779_i("Island"), false);
        }
        return false;
    }
    /**
     * Actions require a living, non-fake player in a mod world with a Log Pose in hand.
     */
    private static boolean allowedAction(ServerPlayerEntity player) {
        return player.func_70089_S() && !(player instanceof FakePlayer)
                && LegacyRuntimeEvents.isWorld(player.func_71121_q()) && held(player);
    }
    /**
     * True when an unpaid, unfinished quest of this type is set on the island the player stands
     * on.
     */
    public static boolean hasActivity(ServerPlayerEntity player, String type) {
        Optional<IslandDefinition> current = current(player);
        if (!current.isPresent() || !WorldOptions.forLevel(player.func_71121_q()).questsEnabled()) return false;
        ListNBT quests = quests(player);
        for (int index = 0; index < quests.size(); index++) {
            CompoundNBT quest = quests.func_150305_b(index);
            if (type.equals(quest.func_74779_i("Type")) && current.get().getId().equals(quest.func_74779_i("Island"))
                    && !quest.func_74767_n("Paid") && quest.func_74762_e("Progress") < quest.func_74762_e("Target")) {
                return true;
            }
        }
        return false;
    }
    /**
     * Sets the navigation Destination after checks and returns whether it was accepted.
     */
    public static boolean destination(ServerPlayerEntity player, String id, boolean quest) {
        // An id unknown to this seed's catalog is rejected.
        if (!IslandCatalog.byId(seed(player), id).isPresent()) return false;
        CompoundNBT nav = navigation(player);
        // Unrecognized islands can only be targeted when they are a route from the current or last island
        if (!nav.func_74775_l("Recognized").func_74764_b(id)) {
            Optional<IslandDefinition> current = current(player);
            if (!current.isPresent()) current = IslandCatalog.byId(seed(player),
                    nav.func_74779_i("LastIsland"));
            if (!current.isPresent() || routes(player, current.get()).stream()
                    .noneMatch(value -> value.getId().equals(id))) return false;
        }
        // The new destination is pushed to the carried Log Poses right away instead of waiting for
        // the next tick.
        nav.func_74778_a("Destination", id);
        LegacyRuntimeData.get(player.func_71121_q()).changed();
        syncTarget(player);
        return true;
    }
    /**
     * Writes the current target and the world geometry into every Log Pose in the inventory; with
     * an empty or unknown Destination the target is null and the overworld dimension is used.
     */
    public static void syncTarget(ServerPlayerEntity player) {
        WorldOptions options = WorldOptions.forLevel(player.func_71121_q());
        IslandDefinition target = IslandCatalog.byId(seed(player),
                navigation(player).func_74779_i("Destination")).orElse(null);
        for (int slot = 0; slot < player.field_71071_by.func_70302_i_(); slot++) {
            ItemStack stack = player.field_71071_by.func_70301_a(slot);
            if (stack.func_77973_b() instanceof LogPoseItem) {
                LogPoseItem.setNavigationTarget(stack, target, options.worldRadius(),
                        options.worldHalfHeight(), options.borderWrapping(),
                        target == null ? "minecraft:overworld" : LayerWorlds.dimensionFor(target));
            }
        }
    }
    /**
     * Ranks all other islands by wrapped center-to-center distance from the origin and returns the
     * first count of them as a view over the sorted copy.
     */
    private static List<IslandDefinition> nearest(ServerPlayerEntity player, IslandDefinition origin, int count) {
        List<IslandDefinition> candidates = new ArrayList<>(IslandCatalog.all(seed(player)));
        candidates.removeIf(value -> value.getId().equals(origin.getId()));
        candidates.sort(Comparator.comparingInt(value -> distance(player, origin.getCenterX(), origin.getCenterZ(),
                value.getCenterX(), value.getCenterZ())));
        return candidates.subList(0, Math.min(count, candidates.size()));
    }
    /**
     * Resolves the frontier's route ids through the catalog, drops ids the catalog does not know,
     * and returns a read-only list.
     */
    public static List<IslandDefinition> routes(ServerPlayerEntity player, IslandDefinition origin) {
        CompoundNBT nav = navigation(player);
        List<IslandDefinition> result = new ArrayList<>();
        for (String id : LegacyDiscoveryFrontier.routes(nav, origin.id()))
            IslandCatalog.byId(seed(player), id).ifPresent(result::add);
        return Collections.unmodifiableList(result);
    }
    /**
     * Straight-line distance, rounded to the nearest block.
     */
    private static int distance(ServerPlayerEntity player, int x, int z, int toX, int toZ) {
        WorldOptions options = WorldOptions.forLevel(player.func_71121_q());
        // Working in long avoids int overflow when subtracting far-apart coordinates.
        long dx = Math.abs((long) x - toX), dz = Math.abs((long) z - toZ);
        // With border wrapping the shorter way around the world counts
        if (options.borderWrapping()) {
            // With a world radius of 10000, dx 18000 becomes min(18000, 2000) = 2000; the max with
            // zero keeps the wrap term from going negative.
            dx = Math.min(dx, Math.max(0L, options.worldRadius() * 2L - dx));
            // The Z axis wraps over twice the half height instead of twice the radius.
            dz = Math.min(dz, Math.max(0L, options.worldHalfHeight() * 2L - dz));
        }
        return (int) Math.round(Math.hypot(dx, dz));
    }
    /**
     * The distance is measured from the player's block position to the island's center.
     */
    private static LogPoseSnapshot.IslandView view(ServerPlayerEntity player,
            IslandDefinition island, byte state) {
        return new LogPoseSnapshot.IslandView(island.getId(), island.getName(), island.getCenterX(), island.getCenterZ(),
                distance(player, player.func_233580_cy_().func_177958_n(), player.func_233580_cy_().func_177952_p(), island.getCenterX(), island.getCenterZ()),
                state, LayerWorlds.dimensionFor(island));
    }
    /**
     * Builds the full screen view of the player's navigation and quest state.
     */
    public static LogPoseSnapshot snapshot(ServerPlayerEntity player) {
        // Ticks first so the visit, quest slots and target reflect the player's position before
        // the view is read.
        tick(player);
        WorldOptions options = WorldOptions.forLevel(player.func_71121_q());
        CompoundNBT nav = navigation(player);
        Optional<IslandDefinition> current = current(player);
        // Routes come from the current island, or else from the last island recorded.
        Optional<IslandDefinition> source = current.isPresent() ? current
                : IslandCatalog.byId(seed(player), nav.func_74779_i("LastIsland"));
        List<LogPoseSnapshot.IslandView> recognized = new ArrayList<>(), routes = new ArrayList<>();
        Set<String> routeIds = new HashSet<>();
        if (source.isPresent()) {
            for (IslandDefinition island : routes(player, source.get())) {
                routeIds.add(island.getId());
                routes.add(view(player, island, LogPoseSnapshot.ROUTE));
            }
        }
        // State: 0 recognized, 1 completed, 2 reachable route, 3 current island
        for (String id : nav.func_74775_l("Recognized").func_150296_c()) {
            IslandCatalog.byId(seed(player), id).ifPresent(island -> {
                // The state starts as completed or recognized, a route overrides it, and the
                // current island overrides both.
                byte state = nav.func_74775_l("Completed").func_74767_n(id) ? LogPoseSnapshot.COMPLETED : LogPoseSnapshot.RECOGNIZED;
                if (routeIds.contains(id)) state = LogPoseSnapshot.ROUTE;
                if (current.isPresent() && current.get().getId().equals(id)) state = LogPoseSnapshot.CURRENT;
                recognized.add(view(player, island, state));
            });
        }
        // Recognized islands are listed nearest first.
        recognized.sort(Comparator.comparingInt(LogPoseSnapshot.IslandView::distance));
        List<LogPoseSnapshot.QuestView> views = new ArrayList<>();
        if (options.questsEnabled()) {
            ListNBT quests = quests(player);
            for (int index = 0; index < quests.size(); index++) {
                CompoundNBT quest = quests.func_150305_b(index);
                Optional<IslandDefinition> island = IslandCatalog.byId(seed(player),
                        quest.func_74779_i("Island"));
                // Quests whose island the catalog does not know are left out of the view.
                if (!island.isPresent()) continue;
                String type = quest.func_74779_i("Type");
                // Task and description keys are the prefix plus the type, and a quest counts as
                // complete once progress reaches its target.
                views.add(new LogPoseSnapshot.QuestView(quest.func_74779_i("Id"), PREFIX + "task." + type,
                        PREFIX + "quest.description." + type, island.get().getId(), island.get().getName(),
                        island.get().getCenterX(), island.get().getCenterZ(), quest.func_74762_e("Progress"),
                        quest.func_74762_e("Target"), quest.func_74769_h("RewardDoriki"), quest.func_74763_f("RewardBelly"),
                        quest.func_74762_e("Progress") >= quest.func_74762_e("Target"), quest.func_74767_n("NativeIntent"),
                        false, LayerWorlds.dimensionFor(island.get())));
            }
        }
        LogPoseSnapshot.CurrentIsland islandView = null;
        if (current.isPresent()) {
            IslandDefinition island = current.get();
            boolean completed = nav.func_74775_l("Completed").func_74767_n(island.getId());
            // The current island shows completion as one of one task, with no task list.
            islandView = new LogPoseSnapshot.CurrentIsland(island.getName(), region(island),
                    completed ? 1 : 0, 1, completed, Collections.emptyList());
        }
        // Off-island, the location name is the geography region's name with underscores replaced
        // by spaces.
        return new LogPoseSnapshot(LegacyRuntimeEvents.isWorld(player.func_71121_q()),
                player.func_233580_cy_().func_177958_n(), player.func_233580_cy_().func_177956_o(), player.func_233580_cy_().func_177952_p(),
                options.worldRadius(), options.worldHalfHeight(), options.worldCornerRadius(), OnePieceGeography.RED_LINE_HALF_WIDTH,
                OnePieceGeography.GRAND_LINE_HALF_WIDTH, OnePieceGeography.CALM_BELT_OUTER,
                current.isPresent() ? current.get().getName()
                        : OnePieceGeography.regionAt(player.func_233580_cy_().func_177958_n(), player.func_233580_cy_().func_177952_p())
                                .name().replace('_', ' '),
                islandView, nav.func_74779_i("Destination"), recognized, routes,
                nav.func_74775_l("Completed").func_186856_d(), nav.func_74775_l("Completed").func_74767_n("end_gateway"),
                options.borderWrapping(), options.questsEnabled() ? options.questCount() : 0,
                account(player).func_74762_e("CompletedQuests"),
                views, player.func_71121_q().func_234923_W_().func_240901_a_().toString(),
                LayerWorlds.canTransition(player, 1), LayerWorlds.canTransition(player, -1));
    }
    /**
     * Region names are shown with underscores replaced by spaces.
     */
    private static String region(IslandDefinition island) { return island.getRegion().name().replace('_', ' '); }
}
