/*
 * Boots one world with the default operator player and logs in a second player at level 0. The
 * tests run the mod's commands for both and check their replies, the runtime data, max health and
 * block-placement events. The eight tests follow @Order and build on each other: the captain
 * reaches Dawn Island in the second, and that island's claim carries scores, owners and anchors
 * through later tests. The last test reads the data file written on stop. Most command checks go
 * through run, which collects only the messages that command produced.
 */
package br.com.zalrerix.opwllegacy.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.item.LogPoseItem;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeData;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import net.minecraft.block.Blocks;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The runtime commands as two players type them: /opwllegacy, /island, claims, crews, stats, faction, starter. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RuntimeCommandsTest {
    /**
     * DONE and DENIED are the replies most commands give on success and on refusal.
     */
    private static final String DONE = "Done.";
    private static final String DENIED = "You cannot do that here.";
    private static Path world;
    private static Launcher.Game game;
    private static ServerPlayerEntity captain;
    private static ServerPlayerEntity mate;

    @BeforeAll
    static void boot() throws Exception {
        world = Files.createTempDirectory("opwl-runtime");
        game = Launcher.boot(Launcher.Options.defaults().withWorld(world));
        captain = game.player;
        // Mate starts at level 0, while the captain is the launcher's default operator.
        mate = game.server.login("Mate");
        mate.setPermissionLevel(0);
        game.tick(5);
    }

    /**
     * Returns the messages added after the command plus five ticks, so replies that arrive on a
     * later tick are included and earlier ones are not.
     */
    private static List<String> run(ServerPlayerEntity player, String line) {
        int before = player.messages.size();
        game.server.runCommand(player, line);
        game.tick(5);
        return new ArrayList<>(player.messages.subList(before, player.messages.size()));
    }

    /**
     * The player's compound in LegacyRuntimeData, keyed by UUID.
     */
    private static CompoundNBT account(ServerPlayerEntity player) {
        return LegacyRuntimeData.get(overworld()).player(player.func_110124_au());
    }

    private static ServerWorld overworld() {
        return game.server.func_71218_a(World.field_234918_g_);
    }

    /**
     * Starts an /island tp trip, checks the first two replies, then ticks up to 200 times until
     * the arrival message appears.
     */
    private static void travel(ServerPlayerEntity player, String island, String name) {
        assertEquals(List.of("Preparing the destination...", DONE), run(player, "/island tp " + island).subList(0, 2));
        for (int i = 0; i < 200 && !player.messages.contains("You arrived at " + name + "."); i++) game.tick(1);
        assertTrue(player.messages.contains("You arrived at " + name + "."), player.messages.toString());
    }

    @Test
    @Order(1)
    void opwllegacyListsLocatesAndTeleportsForOperatorsOnly() {
        // The island count depends on the world seed, so it is read from IslandCatalog rather than
        // fixed.
        int count = IslandCatalog.all(overworld().func_72905_C()).size();
        assertTrue(game.run("/opwllegacy islands").get(0).startsWith("Islands (" + count + "): "));
        // runCommand returns the listing's count, matching the number in its header.
        assertEquals(count, game.server.runCommand(captain, "opwllegacy islands"));
        List<String> list = game.run("/island list");
        assertEquals(count, list.size());
        assertTrue(list.contains("starter_east_blue - Dawn Island"));
        assertTrue(game.run("/opwllegacy locate starter_east_blue").get(0)
                .matches("Dawn Island is at -?\\d+, -?\\d+ \\(EAST_BLUE; minecraft:overworld\\)"));
        // Unknown ids are reported the same way by locate and by tp.
        assertEquals(List.of("Unknown island id: nope"), game.run("/opwllegacy locate nope"));
        assertEquals(List.of("Unknown island id: nope"), game.run("/opwllegacy tp nope"));
        assertTrue(run(mate, "/opwllegacy tp starter_east_blue").get(0).startsWith("Incorrect argument"), "tp is for operators");
        assertEquals(1, game.server.runCommand(captain, "opwllegacy tp starter_east_blue"));
        for (int i = 0; i < 200 && !captain.messages.contains("You arrived at Dawn Island."); i++) game.tick(1);
        assertTrue(captain.messages.contains("You arrived at Dawn Island."), captain.messages.toString());
    }

    @Test
    @Order(2)
    void islandInfoTopAndAdminClaimsFollowScoresAndReview() {
        // 8,8 on layer 0 holds no island, which makes it a spot at sea for the refusals that
        // follow.
        assertFalse(IslandCatalog.at(overworld().func_72905_C(), 8, 8, 0).isPresent());
        mate.teleportTo(overworld(), 8, 63, 8, 0, 0);
        assertEquals(List.of(DENIED), run(mate, "/island info"), "no island at sea");
        assertEquals(List.of(DENIED), run(mate, "/island top"));
        travel(captain, "starter_east_blue", "Dawn Island");
        // /island with no subcommand gives the same line as /island info.
        assertEquals(List.of("Island: Dawn Island | Owner: - | Your crew's score: 0"), game.run("/island"));
        assertEquals(List.of(), game.run("/island top"));
        assertEquals(List.of(DENIED), game.run("/opwladmin score nope Player 5"));
        assertEquals(List.of(DONE), game.run("/opwladmin score starter_east_blue Player 150"));
        // Scores are kept per player; Mate's 120.4 shows as 120 in /island top.
        assertEquals(List.of(DONE), game.run("/opwladmin score starter_east_blue Mate 120.4"));
        assertEquals(List.of("1. Player : 150", "2. Mate : 120"), game.run("/island top"));
        assertEquals(List.of("Island: Dawn Island | Owner: - | Your crew's score: 150"), game.run("/island info"));
        // Before review the island has no owner despite the scores; review gives it to the top
        // scorer, Player with 150.
        assertEquals(List.of(DONE), game.run("/opwladmin review"));
        assertEquals(List.of("Island: Dawn Island | Owner: Player | Your crew's score: 150"), game.run("/island info"));
        // Owning the island adds 5000 dominion doriki and raises the limit from 100000 to 105000.
        assertEquals(List.of("Doriki: 0 (dominion +5000, limit 105000) | Belly: 0"), game.run("/opwlstats"));
        assertEquals(List.of("Doriki: 0 (dominion +0, limit 100000) | Belly: 0"), run(mate, "/opwlstats"));
        float health = mate.func_110138_aP();
        // 5000 dominion doriki at one health per 2500 gives the captain 2 more max health than
        // Mate.
        assertEquals(health + 2.0F, captain.func_110138_aP(), "one health per 2500 doriki");
        // Handing the island to Mate removes the captain's bonus at once and grants it to Mate.
        assertEquals(List.of(DONE), game.run("/opwladmin owner starter_east_blue Mate"));
        assertEquals(health, captain.func_110138_aP());
        assertEquals(List.of("Island: Dawn Island | Owner: Mate | Your crew's score: 150"), game.run("/island info"));
        assertEquals(List.of("Doriki: 0 (dominion +5000, limit 105000) | Belly: 0"), run(mate, "/opwlstats"));
        // clear drops only the owner; the scores stay.
        assertEquals(List.of(DONE), game.run("/opwladmin clear starter_east_blue"));
        assertEquals(List.of("Island: Dawn Island | Owner: - | Your crew's score: 150"), game.run("/island info"));
        assertEquals(List.of("Doriki: 0 (dominion +0, limit 100000) | Belly: 0"), run(mate, "/opwlstats"));
        assertTrue(run(mate, "/opwladmin review").get(0).startsWith("Unknown command"), "admin tree is for operators");
    }

    @Test
    @Order(3)
    void trustOpensAnOwnedIslandsAnchorsToAnotherPlayer() {
        // Trust is refused while the captain does not own the island.
        assertEquals(List.of(DENIED), game.run("/island trust Mate"), "only the owner trusts");
        game.run("/opwladmin owner starter_east_blue Player");
        BlockPos anchor = captain.func_233580_cy_();
        ServerWorld level = overworld();
        // The owner's own placement at his position goes through and, as the later checks show,
        // acts as an anchor for the protection radius.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, anchor, Blocks.field_150348_b.func_176223_P(), captain));
        // near lies 30 blocks off on two axes and far 65 blocks off on one; only near is inside
        // the protection.
        BlockPos near = anchor.func_177982_a(30, 0, -30);
        BlockPos far = anchor.func_177982_a(65, 0, 0);
        assertTrue(place(near), "an untrusted player cannot build near an anchor");
        assertFalse(place(far), "outside the protection radius anyone builds");
        assertEquals(List.of(DONE), game.run("/island trust Mate"));
        // Trust is stored per island under Trust, keyed by the trusted player's UUID string.
        assertTrue(LegacyRuntimeData.get(level).section("Claims").func_74775_l("starter_east_blue")
                .func_74775_l("Trust").func_74767_n(mate.func_110124_au().toString()));
        assertFalse(place(near), "a trusted player builds");
        assertEquals(List.of(DONE), game.run("/island untrust Mate"));
        assertTrue(place(near));
        // At level 2 Mate is not stopped, even after the trust was removed.
        mate.setPermissionLevel(2);
        assertFalse(place(near), "operators are never stopped");
        mate.setPermissionLevel(0);
    }

    /** Posts a block placement by Mate; true when the claim cancels it. */
    private static boolean place(BlockPos pos) {
        // EVENT_BUS.post returns true when a listener cancelled the event.
        return MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(overworld(), pos, Blocks.field_150348_b.func_176223_P(), mate));
    }

    @Test
    @Order(4)
    void crewsAreCreatedJoinedHandedOverAndDisbanded() {
        // Before any crew exists, a player's crew is shown under the player's own name with one
        // member.
        assertEquals(List.of("Crew: Player (1 members)"), game.run("/opwlcrew"));
        // "X!" is refused as a crew name.
        assertEquals(List.of(DENIED), game.run("/opwlcrew create X!"));
        assertEquals(List.of(DONE), game.run("/opwlcrew create Straw Hats"));
        assertEquals(List.of("Crew: Straw Hats (1 members)"), game.run("/crew info"));
        // /crew answers the same as /opwlcrew.
        assertEquals(List.of("Crew: Straw Hats (1 members)"), game.run("/crew"));
        assertEquals(List.of(DENIED), game.run("/opwlcrew create Other Crew"), "already in a crew");
        assertEquals(List.of(DENIED), run(mate, "/opwlcrew create straw hats"), "names are unique ignoring case");
        assertEquals(List.of(DENIED), run(mate, "/opwlcrew accept"), "no invitation yet");
        assertEquals(List.of(DENIED), run(mate, "/opwlcrew invite Player"), "only a captain invites");
        assertEquals(List.of(DONE), game.run("/opwlcrew invite Mate"));
        assertTrue(mate.messages.contains("Player invited you to their crew."));
        assertEquals(List.of(DONE), run(mate, "/crew accept"));
        assertEquals(List.of("Crew: Straw Hats (2 members)"), run(mate, "/opwlcrew info"));
        assertEquals(List.of(DENIED), run(mate, "/opwlcrew kick Player"), "only the captain kicks");
        assertEquals(List.of(DENIED), game.run("/opwlcrew leave"), "a captain cannot leave");
        assertEquals(List.of(DENIED), game.run("/opwlcrew kick Player"), "a captain cannot kick himself");
        // With Mate now in the crew, giving him the island shows the crew name as owner and gives
        // the captain the dominion bonus too.
        game.run("/opwladmin owner starter_east_blue Mate");
        assertEquals(List.of("Island: Dawn Island | Owner: Straw Hats | Your crew's score: 0"), game.run("/island info"));
        assertEquals(List.of("Doriki: 0 (dominion +5000, limit 105000) | Belly: 0"), game.run("/opwlstats"));
        // After transfer Mate is captain and may kick Player, who falls back to a crew of his own
        // and loses the bonus.
        assertEquals(List.of(DONE), game.run("/opwlcrew transfer Mate"));
        assertEquals(List.of(DONE), run(mate, "/opwlcrew kick Player"));
        assertEquals(List.of("Crew: Player (1 members)"), game.run("/opwlcrew"));
        assertEquals(List.of("Doriki: 0 (dominion +0, limit 100000) | Belly: 0"), game.run("/opwlstats"));
        // The crew id is read before disband so its removal from the Crews section can be checked.
        String crewId = account(mate).func_74779_i("Crew");
        assertEquals(List.of(DONE), run(mate, "/opwlcrew disband"));
        assertEquals("", account(mate).func_74779_i("Crew"));
        assertFalse(LegacyRuntimeData.get(overworld()).section("Crews").func_74764_b(crewId));
        // With the crew gone the island has no owner, and the captain's score is his own 150
        // again.
        assertEquals(List.of("Island: Dawn Island | Owner: - | Your crew's score: 150"), game.run("/island info"));
    }

    @Test
    @Order(5)
    void factionAndMapAnswerThePlayer() {
        assertEquals(List.of("Faction: civilian"), game.run("/faction"));
        // admiral is refused, while marine is accepted.
        assertEquals(List.of(DENIED), game.run("/faction admiral"));
        assertEquals(List.of(DONE), game.run("/faction marine"));
        assertEquals(List.of("Faction: marine"), game.run("/faction"));
        PlayerInventory inventory = captain.field_71071_by;
        // The Log Pose handed out at login sits in the selected slot; it is removed to show the
        // refusal, then put back.
        ItemStack pose = inventory.func_70301_a(inventory.selected);
        assertTrue(pose.func_77973_b() instanceof LogPoseItem, "the log pose handed out at login is in hand");
        inventory.func_70299_a(inventory.selected, ItemStack.field_190927_a);
        assertEquals(List.of("Hold a Log Pose to open the map."), game.run("/island map"));
        assertNull(game.client.field_71462_r);
        inventory.func_70299_a(inventory.selected, pose);
        // Opening the map sends no chat reply; the screen appears on the client.
        assertEquals(List.of(), game.run("/island map"));
        assertNotNull(game.client.field_71462_r, "the map screen opens on the client");
    }

    @Test
    @Order(6)
    void starterIsChosenOnceUntilAnOperatorRerollsIt() {
        assertEquals(List.of("Choose your starting Blue with /starter east, west, south or north."), run(mate, "/starter"));
        assertEquals(List.of(DENIED), run(mate, "/starter up"));
        // The choice stays pending while the trip runs: Starter appears only after the ticks
        // below, and StarterPending is gone by then.
        assertEquals(List.of("Preparing the destination...", DONE), run(mate, "/starter west"));
        for (int i = 0; i < 200 && !account(mate).func_74764_b("Starter"); i++) game.tick(1);
        assertEquals("starter_west_blue", account(mate).func_74779_i("Starter"));
        assertFalse(account(mate).func_74764_b("StarterPending"));
        // Once a starter is stored, another choice is refused until an operator rerolls it.
        assertEquals(List.of(DENIED), run(mate, "/starter east"));
        assertTrue(run(mate, "/starter reroll Mate").get(0).startsWith("Incorrect argument"), "reroll is for operators");
        assertEquals(List.of(DONE), game.run("/starter reroll Mate"));
        assertFalse(account(mate).func_74764_b("Starter"));
        assertEquals(1, game.server.runCommand(mate, "starter east"));
        // While the east request is pending, runCommand returns 0 for another choice.
        assertEquals(0, game.server.runCommand(mate, "starter north"), "a pending request blocks another");
        assertTrue(account(mate).func_74764_b("StarterPending"));
        for (int i = 0; i < 200 && !account(mate).func_74764_b("Starter"); i++) game.tick(1);
        assertEquals("starter_east_blue", account(mate).func_74779_i("Starter"));
    }

    @Test
    @Order(7)
    void claimsAreWonByPlacingThenConqueredAndDecayed() {
        // Read once and checked after each step, so the test relies on this compound being the
        // live one the claim logic changes.
        CompoundNBT claim = LegacyRuntimeData.get(overworld()).section("Claims").func_74775_l("starter_east_blue");
        String player = "player:" + captain.func_110124_au();
        String other = "player:" + mate.func_110124_au();
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(overworld(), captain.func_233580_cy_().func_177982_a(2, 0, 2),
                Blocks.field_150348_b.func_176223_P(), captain));
        assertEquals(player, claim.func_74779_i("Owner"), "the block that passes firstClaimPoints claims the island");
        assertEquals(1, claim.func_150295_c("Anchors", 10).size(), "and becomes its anchor");
        // Mate's 499 falls one short and 500 meets the minimum, so only the second review changes
        // the owner.
        game.run("/opwladmin score starter_east_blue Mate 499");
        game.run("/opwladmin review");
        assertEquals(player, claim.func_74779_i("Owner"), "a challenger needs conquestminimumpoints");
        game.run("/opwladmin score starter_east_blue Mate 500");
        game.run("/opwladmin review");
        assertEquals(other, claim.func_74779_i("Owner"));
        assertEquals(0, claim.func_150295_c("Anchors", 10).size(), "conquest resets anchors");
        // Setting LastDecay to 1 makes the weekly decay overdue, so the next review applies it:
        // 500 × 0.8 = 400 and 150 × 0.8 = 120.
        LegacyRuntimeData.get(overworld()).section("ClaimClock").func_74772_a("LastDecay", 1L);
        game.run("/opwladmin review");
        assertEquals(List.of("1. Mate : 400", "2. Player : 120"), game.run("/island top"), "weekly decay of 20%");
    }

    @Test
    @Order(8)
    void runtimeDataIsWrittenToTheWorldFolderOnStop() throws Exception {
        // Stopping the game writes the data file whose sections are checked below.
        game.stop();
        CompoundNBT saved = CompressedStreamTools.func_244263_a(new File(world.toFile(), "data/opwllegacy_runtime.dat")).func_74775_l("data");
        CompoundNBT players = saved.func_74775_l("Players");
        assertEquals("marine", players.func_74775_l(captain.func_110124_au().toString()).func_74779_i("Faction"));
        assertEquals("Mate", players.func_74775_l(mate.func_110124_au().toString()).func_74779_i("Name"));
        CompoundNBT claim = saved.func_74775_l("Claims").func_74775_l("starter_east_blue");
        assertEquals("player:" + mate.func_110124_au(), claim.func_74779_i("Owner"));
        // Scores are stored as doubles under keys of the form player:<uuid>.
        assertEquals(400.0, claim.func_74775_l("Scores").func_74769_h("player:" + mate.func_110124_au()), 1e-9);
        // NextReview is saved as part of ClaimClock.
        assertTrue(saved.func_74775_l("ClaimClock").func_74764_b("NextReview"));
        assertEquals("starter_east_blue", players.func_74775_l(mate.func_110124_au().toString()).func_74779_i("Starter"));
    }
}
