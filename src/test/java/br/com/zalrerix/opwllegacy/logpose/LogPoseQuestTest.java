/*
 * Drives the Log Pose quest flow on one game booted once for the whole class. Most tests open the
 * map screen with /island map, read the snapshot the screen holds through LogPosePlay.shown, act
 * through clicks, key presses, posted Forge events or direct LogPoseNetwork calls, and then check
 * the snapshot or the /opwlstats line. Because the player, completed quests, active destination
 * and the action clock all carry over between tests, each test ticks before acting and checks
 * changes relative to what it first reads rather than to fixed values.
 */
package br.com.zalrerix.opwllegacy.logpose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.item.KairosekiBoatItem;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;

import java.util.List;
import java.util.stream.Collectors;

import launcher.Launcher;

import net.minecraft.entity.Entity;
import net.minecraft.entity.item.BoatEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemFishedEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Quests on the Activities tab: progress from the game's events, collecting, tracking, and the server's rules. */
class LogPoseQuestTest {
    /**
     * Shared by every test and set only in boot, so one test's side effects are the next test's
     * starting state.
     */
    private static Launcher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        // start creates a fresh temporary world, lands the player on the starter island and ticks
        // 40 times before any test runs.
        game = LogPosePlay.start(Launcher.Options.defaults(), "opwl-logpose-quests");
    }

    /**
     * Returns the first quest whose label key is the task key for the given task, or -1 when none
     * matches. The index is also the quest's row on screen, which the tests use for click
     * positions.
     */
    private static int indexOf(LogPoseSnapshot snapshot, String task) {
        List<String> labels = snapshot.quests().stream().map(LogPoseSnapshot.QuestView::labelKey).collect(Collectors.toList());
        return labels.indexOf("screen.opwllegacy.log_pose.task." + task);
    }

    /**
     * Reduces quests to their ids, so two lists compare equal only when they hold the same quests
     * in the same order.
     */
    private static List<String> ids(List<LogPoseSnapshot.QuestView> quests) {
        return quests.stream().map(LogPoseSnapshot.QuestView::id).collect(Collectors.toList());
    }

    @Test
    void aFishingQuestIsCollectedFromTheScreen() throws Exception {
        game.run("/island map");
        LogPosePlay.key(game, 51);
        LogPoseSnapshot before = LogPosePlay.shown(game);
        // The row sets the click height at 200 + 80 * row, so row 0 is clicked at y 200 and row 2
        // at y 360.
        int row = indexOf(before, "fish");
        assertTrue(row >= 0, "a fishing quest at Dawn Island: " + before.quests());
        LogPoseSnapshot.QuestView quest = before.quests().get(row);
        String stats = game.run("/opwlstats").get(0);
        // The line is compared as an exact string, so any change to its format breaks this and the
        // later reward check.
        assertEquals("Doriki: 0 (dominion +0, limit 100000) | Belly: 0", stats);

        // Not ready: the Collect button is off, and a claim sent anyway changes nothing.
        LogPosePlay.click(game, 180, 200 + 80 * row);
        // Sending the claim directly skips the disabled button, so only the server's own readiness
        // check can stop it.
        LogPoseNetwork.claimQuest(quest.id());
        // Gives the server time to handle the packet and the screen time to receive a refreshed
        // snapshot before it is read.
        game.tick(5);
        assertEquals(ids(before.quests()), ids(LogPosePlay.shown(game).quests()));
        assertEquals(stats, game.run("/opwlstats").get(0));

        // Only casts that catch something count; one per target unit makes the quest ready.
        MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(game.player, List.of()));
        // The cast with an empty catch list is posted first; because progress must later equal the
        // target exactly, that cast must add nothing.
        for (int i = 0; i < quest.target(); i++) MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(game.player, List.of(new ItemStack(Items.field_151121_aF))));
        game.tick(20);
        LogPoseSnapshot.QuestView ready = LogPosePlay.shown(game).quests().get(row);
        assertEquals(quest.target(), ready.progress());
        assertTrue(ready.ready());

        LogPosePlay.click(game, 180, 200 + 80 * row);
        LogPoseSnapshot after = LogPosePlay.shown(game);
        // The collected quest is gone but the list keeps its size, so a new quest takes its place.
        assertFalse(ids(after.quests()).contains(quest.id()));
        assertEquals(before.quests().size(), after.quests().size());
        assertEquals(1, after.completedQuests());
        // The Doriki reward is a double and is rounded here to match the whole number the stats
        // line prints.
        assertEquals("Doriki: " + Math.round(quest.rewardDoriki()) + " (dominion +0, limit 100000) | Belly: " + quest.rewardBelly(), game.run("/opwlstats").get(0));
    }

    @Test
    void trackingAndSelectingFollowTheServerRules() throws Exception {
        game.run("/island map");
        LogPosePlay.key(game, 51);
        LogPoseSnapshot open = LogPosePlay.shown(game);
        // Finds the first quest tied to an island. get throws if no quest has an island id, which
        // fails the test.
        int row = 0;
        while (open.quests().get(row).islandId().isEmpty()) row++;
        // Clicking at x 90 on that row, rather than the Collect position at x 180, sets the active
        // destination to the quest's island, as the next assertion checks.
        LogPosePlay.click(game, 90, 200 + 80 * row);
        assertEquals(open.quests().get(row).islandId(), LogPosePlay.shown(game).activeDestination());

        // Needs at least two routes in the snapshot; fewer would make get(1) throw.
        String first = open.routes().get(0).id();
        String second = open.routes().get(1).id();
        long seed = LegacyLogPose.seed(game.player);
        // Finds the first catalog island for this player's seed that the snapshot does not list as
        // recognized. orElseThrow fails the test if every island is already recognized.
        String unknown = IslandCatalog.all(seed).stream().map(IslandDefinition::id)
                .filter(id -> open.recognized().stream().noneMatch(island -> island.id().equals(id))).findFirst().orElseThrow();
        // An island not yet recognized (nor a route from here) and an id not in the catalog are refused.
        for (String refused : List.of(unknown, "no_such_island")) {
            // The 5-tick wait keeps the action limit from dropping the request, so any refusal
            // seen here comes from the destination rules alone.
            game.tick(5);
            LogPoseNetwork.selectDestination(refused);
            assertEquals(open.quests().get(row).islandId(), LogPosePlay.shown(game).activeDestination());
        }
        // A second action within 5 ticks is dropped; a refresh has its own clock.
        game.tick(5);
        LogPoseNetwork.selectDestination(first);
        // Sent within the same tick as the first, so it is dropped and the destination stays on
        // first.
        LogPoseNetwork.selectDestination(second);
        LogPoseNetwork.requestRefresh();
        assertEquals(first, LogPosePlay.shown(game).activeDestination());
        game.tick(5);
        LogPoseNetwork.selectDestination(second);
        assertEquals(second, LogPosePlay.shown(game).activeDestination());
        // Claims and tracks need a quest id in UUID form.
        game.tick(5);
        // Sends an island id where a quest id is expected; the destination must stay on second.
        LogPoseNetwork.trackQuest(open.quests().get(row).islandId());
        assertEquals(second, LogPosePlay.shown(game).activeDestination());
    }

    @Test
    void walkingOnTheIslandCountsTowardTravelQuests() throws Exception {
        game.run("/island map");
        int row = indexOf(LogPosePlay.shown(game), "travel");
        assertTrue(row >= 0);
        ServerPlayerEntity player = game.player;
        // Progress is read first because earlier tests may already have counted some distance.
        int start = LogPosePlay.shown(game).quests().get(row).progress();
        // Three 10-block steps count; a 100-block jump and steps in creative mode do not.
        for (int step : new int[]{10, 10, 10, 100}) walk(player, step);
        player.field_71075_bZ.field_75098_d = true;
        walk(player, 10);
        player.field_71075_bZ.field_75098_d = false;
        // Only the three 10-block steps count, so progress rises by exactly 30.
        assertEquals(start + 30, LogPosePlay.shown(game).quests().get(row).progress());
        game.client.func_147108_a(null);
    }

    private static void walk(ServerPlayerEntity player, int blocks) {
        // Shifts the player along x only; land then moves them to the ground, and the 20 ticks let
        // the server see the step.
        player.func_70107_b(player.func_226277_ct_() + blocks, player.func_226278_cu_(), player.func_226281_cx_());
        LogPosePlay.land(player);
        game.tick(20);
    }

    @Test
    void aKairosekiBoatIsPlacedOnTheSeaAndProtected() {
        ServerPlayerEntity player = game.player;
        ServerWorld world = player.func_71121_q();
        double x = player.func_226277_ct_(), y = player.func_226278_cu_(), z = player.func_226281_cx_();
        // South of Dawn Island, looking straight down at the water.
        player.func_70012_b(x, 64, z + 2600, 0.0F, 90.0F);
        ItemStack boat = new ItemStack(OnePieceWorldLikeLegacy.KAIROSEKI_BOAT.get());
        // The boat goes into slot 1 and slot 1 is selected, so the main hand holds it when the
        // item is used.
        player.field_71071_by.func_70299_a(1, boat);
        player.field_71071_by.selected = 1;
        // CONSUME together with a stack count of 0 means a single use took the whole one-item
        // stack.
        assertEquals(ActionResultType.CONSUME, boat.func_77973_b().func_77659_a(world, player, Hand.MAIN_HAND).getType());
        assertEquals(0, boat.func_190916_E());
        // Counts every boat in the world, so the test needs the one it just placed to be the only
        // boat.
        List<Entity> boats = world.entities().stream().filter(entity -> entity instanceof BoatEntity).collect(Collectors.toList());
        assertEquals(1, boats.size());
        assertTrue(KairosekiBoatItem.isProtected(boats.get(0)));
        // A boat constructed directly is not protected, so protection comes from being placed by
        // the item, not from the boat type.
        assertFalse(KairosekiBoatItem.isProtected(new BoatEntity(world, x, 64, z)));
        assertFalse(KairosekiBoatItem.isProtected(player));
        // Restores the selected slot and the position so the shared player is back where later
        // tests expect it.
        player.field_71071_by.selected = 0;
        player.func_70012_b(x, y, z, 0.0F, 0.0F);
    }

    @Test
    void arrivingOnAnotherIslandParksAQuestForALocalOne() throws Exception {
        // Passing null skips travel and reads the quests while the player is still at home.
        List<LogPoseSnapshot.QuestView> home = questsAfterArriving(null);
        List<LogPoseSnapshot.QuestView> away = questsAfterArriving("tequila_wolf");
        assertEquals(home.size(), away.size());
        // After arriving, exactly one quest belongs to an island other than the starter one, and
        // that quest belongs to the island just reached.
        assertEquals(List.of("tequila_wolf"), away.stream().map(LogPoseSnapshot.QuestView::islandId)
                .filter(island -> !island.equals("starter_east_blue")).collect(Collectors.toList()));
        // The newest unfinished quest of the other island was the one parked.
        assertEquals(ids(home).subList(0, home.size() - 1), ids(away).subList(0, home.size() - 1));
        // Going back home leaves the list exactly as it was away, so a parked quest does not
        // return on arrival.
        assertEquals(ids(away), ids(questsAfterArriving("starter_east_blue")));
    }

    private static List<LogPoseSnapshot.QuestView> questsAfterArriving(String island) throws Exception {
        if (island != null) {
            game.run("/island tp " + island);
            // Ticks one at a time, up to 100 ticks, until the current island is the target.
            // orElse(true) keeps the wait going while the player is on no island at all. After 100
            // ticks the loop stops either way, and a missed arrival shows up in the caller's
            // assertions.
            for (int i = 0; i < 100 && LegacyLogPose.current(game.player).map(found -> !found.id().equals(island)).orElse(true); i++) game.tick(1);
            LogPosePlay.land(game.player);
            // Landing and 40 ticks give the arrival logic time to run before the screen is opened.
            game.tick(40);
        }
        game.run("/island map");
        List<LogPoseSnapshot.QuestView> quests = LogPosePlay.shown(game).quests();
        game.client.func_147108_a(null);
        return quests;
    }
}
