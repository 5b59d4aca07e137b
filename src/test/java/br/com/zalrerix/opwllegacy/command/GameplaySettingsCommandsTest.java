/*
 * Boots a world whose runtime data file was written beforehand with one gameplay override and one
 * world rule. The tests then drive /island settings as an operator and at lower permission levels.
 * The four tests run in @Order sequence and share the game, so values set earlier, such as
 * fasttravel false or conquestadvantage 1.5, are what the last test finds in the file after stop.
 * Changes are checked three ways: the command's reply, the side effects on game rules, claims and
 * travel, and the saved NBT.
 */
package br.com.zalrerix.opwllegacy.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeData;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.world.GameRules;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** /island settings as an operator types it, on a world whose saved data already holds overrides. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameplaySettingsCommandsTest {
    private static Path world;
    private static Launcher.Game game;
    private static ServerPlayerEntity player;

    @BeforeAll
    static void boot() throws Exception {
        // The file is written before boot, so the overrides are in place from the start rather
        // than set by a command.
        world = Files.createTempDirectory("opwl-settings");
        CompoundNBT overrides = new CompoundNBT();
        // Stored under the key dominionDoriki, which the command shows as dorikiperisland; values
        // are kept as strings.
        overrides.func_74778_a("dominionDoriki", "7");
        CompoundNBT rules = new CompoundNBT();
        rules.func_74778_a("KeepInventoryMode", "one_piece");
        CompoundNBT data = new CompoundNBT();
        data.func_218657_a("GameplayOverrides", overrides);
        data.func_218657_a("WorldRules", rules);
        CompoundNBT root = new CompoundNBT();
        // Everything sits under a top-level data compound, the same layout the last test reads
        // back.
        root.func_218657_a("data", data);
        Files.createDirectories(world.resolve("data"));
        CompressedStreamTools.writeCompressed(root, world.resolve("data/opwllegacy_runtime.dat").toFile());
        game = Launcher.boot(Launcher.Options.defaults().withWorld(world));
        player = game.player;
    }

    private static ServerWorld overworld() {
        return game.server.func_71218_a(World.field_234918_g_);
    }

    /**
     * Runs one command at a lower permission level, then puts the player back at 4 so later
     * commands keep operator rights.
     */
    private static List<String> as(int permission, String line) {
        player.setPermissionLevel(permission);
        List<String> messages = game.run(line);
        player.setPermissionLevel(4);
        return messages;
    }

    @Test
    @Order(1)
    void savedOverridesAndRulesApplyFromTheStart() {
        assertEquals(List.of("dorikiperisland = 7"), game.run("/island settings dorikiperisland"));
        String listing = game.run("/island settings").get(0);
        // The listing is one line in a fixed key order, so only its start and end are checked.
        assertTrue(listing.startsWith("claims=true, dorikiperisland=7, publicislandteleport=true, fasttravel=true,"), listing);
        assertTrue(listing.endsWith(", borderwrapping=true, keepinventory=one_piece, fruitlives=true"), listing);
        // The one_piece keep-inventory mode turns on the vanilla keepInventory rule.
        assertTrue(overworld().func_82736_K().func_223586_b(GameRules.field_223600_c), "one_piece keeps inventory");
        // The seeded dorikiperisland of 7 leaves this line at dominion +0 and limit 100000.
        assertEquals(List.of("Doriki: 0 (dominion +0, limit 100000) | Belly: 0"), game.run("/opwlstats"));
    }

    @Test
    @Order(2)
    void publicIslandTeleportChangesWhatIslandTpAllowsAndReports() {
        assertEquals(List.of("publicislandteleport = false"), game.run("/island settings publicislandteleport false"));
        assertEquals(List.of("publicislandteleport = false"), game.run("/island settings publicislandteleport"));
        assertTrue(game.run("/island settings").get(0).contains(", publicislandteleport=false, "));
        // At level 0, with public teleport off, the trip is refused with two messages.
        assertEquals(List.of("Fast travel is disabled in this world.", "You cannot do that here."),
                as(0, "/island tp starter_west_blue"));
        assertEquals(List.of("publicislandteleport = true"), game.run("/island settings publicislandteleport true"));
        // With public teleport on and fast travel still on, the trip is refused for a different
        // reason: the player is not standing on an island.
        assertEquals(List.of("You must stand on an island to travel.", "You cannot do that here."),
                as(0, "/island tp starter_west_blue"), "with fast travel on, public trips follow the log pose rules");
        assertEquals(List.of("fasttravel = false"), game.run("/island settings fasttravel false"));
        // With fast travel off, the public trip starts. Only the first two replies are compared,
        // since later ones arrive as ticks pass.
        assertEquals(List.of("Preparing the destination...", "Done."), as(0, "/island tp starter_west_blue").subList(0, 2));
        // Waits up to 200 ticks for the arrival message.
        for (int i = 0; i < 200 && !player.messages.contains("You arrived at Ohara."); i++) game.tick(1);
        assertTrue(player.messages.contains("You arrived at Ohara."), player.messages.toString());
        game.run("/island settings publicislandteleport false");
        player.field_71075_bZ.field_75098_d = true;
        assertEquals(List.of("Preparing the destination...", "Done."), as(0, "/island tp starter_east_blue").subList(0, 2),
                "creative players take the administrative path");
        player.field_71075_bZ.field_75098_d = false;
        // Forty ticks give the started trip time to run before the next test.
        game.tick(40);
        // Restored to true, which the saved file is later expected to hold.
        game.run("/island settings publicislandteleport true");
    }

    @Test
    @Order(3)
    void rulesAreBoundedAndTheirSideEffectsRun() throws Exception {
        assertEquals(List.of("claims = true"), game.run("/island settings claims"));
        // The bounds come from the command arguments: 100000 is the most for dorikiperisland and 4
        // the least for protectionradius. The argument parser's messages begin with these words.
        assertTrue(game.run("/island settings dorikiperisland 100001").get(0).startsWith("Integer must not be more than 100000"));
        assertTrue(game.run("/island settings protectionradius 3").get(0).startsWith("Integer must not be less than 4"));
        assertTrue(game.run("/island settings conquestadvantage yes").get(0).startsWith("Expected double"));
        assertEquals(List.of("conquestadvantage = 1.5"), game.run("/island settings conquestadvantage 1.5"));
        // 0.0001 is echoed as 1.0E-4, the form Java's Double.toString gives below 10^-3, but it is
        // saved as "0.00010".
        assertEquals(List.of("presencepoints = 1.0E-4"), game.run("/island settings presencepoints 0.0001"));
        // Setting reviewminutes restarts the claim clock. NextReview must land 30 × 60000 =
        // 1800000 ms after a moment between the two clock reads around the command.
        long before = System.currentTimeMillis();
        assertEquals(List.of("reviewminutes = 30"), game.run("/island settings reviewminutes 30"));
        long next = LegacyRuntimeData.get(overworld()).section("ClaimClock").func_74763_f("NextReview");
        assertTrue(next >= before + 1_800_000L && next <= System.currentTimeMillis() + 1_800_000L, "review clock restarts");
        assertEquals(List.of("claims = false"), game.run("/island settings claims false"));
        // With claims off, the whole /opwladmin tree is missing, so the dispatcher reports an
        // unknown command.
        assertTrue(game.run("/opwladmin review").get(0).startsWith("Unknown command"), "claims off hides the admin tree");
        assertEquals(List.of("claims = true"), game.run("/island settings claims true"));
        assertEquals(List.of("Done."), game.run("/opwladmin review"));

        assertEquals(List.of("Expected true, false or one_piece"), game.run("/island settings keepinventory maybe"));
        // keepinventory true and false set the vanilla rule directly.
        assertEquals(List.of("keepinventory = false"), game.run("/island settings keepinventory false"));
        assertFalse(overworld().func_82736_K().func_223586_b(GameRules.field_223600_c));
        assertEquals(List.of("keepinventory = true"), game.run("/island settings keepinventory true"));
        assertTrue(overworld().func_82736_K().func_223586_b(GameRules.field_223600_c));
        assertEquals(List.of("fruitlives = true"), game.run("/island settings fruitlives"));
        assertEquals(List.of("fruitlives = false"), game.run("/island settings fruitlives false"));
        assertEquals(List.of("fruitlives = false"), game.run("/island settings fruitlives"));

        // Level 1 is below the required 2, so the settings literal fails to parse.
        assertTrue(as(1, "/island settings claims false").get(0).startsWith("Incorrect argument"), "settings need level 2");
        List<String> console = new ArrayList<>();
        // A source named Server at level 4 collects its replies in the console list instead of a
        // player's messages.
        CommandSource server = new CommandSource(game.server, null, 4, "Server", text -> console.add(text.getString()));
        assertEquals(1, game.dispatcher.execute("island settings dorikiperisland", server));
        assertEquals(List.of("dorikiperisland = 7"), console);
        // From this source, island info throws rather than replying with a message.
        assertThrows(CommandSyntaxException.class, () -> game.dispatcher.execute("island info", server));
    }

    @Test
    @Order(4)
    void settingsAreWrittenToTheWorldFolderOnStop() throws Exception {
        // Stopping the game writes the runtime data file read below.
        game.stop();
        CompoundNBT saved = CompressedStreamTools.func_244263_a(new File(world.toFile(), "data/opwllegacy_runtime.dat")).func_74775_l("data");
        CompoundNBT overrides = saved.func_74775_l("GameplayOverrides");
        assertEquals("7", overrides.func_74779_i("dominionDoriki"));
        assertEquals("true", overrides.func_74779_i("publicIslandTeleport"));
        assertEquals("false", overrides.func_74779_i("fastTravelEnabled"));
        assertEquals("0.00010", overrides.func_74779_i("presencePoints"));
        assertEquals("1.5", overrides.func_74779_i("conquestAdvantage"));
        assertFalse(overrides.func_74764_b("protectionRadius"), "rejected values are not stored");
        // keepinventory was last set to true; fruitlives false is stored as a boolean, not a
        // string.
        assertEquals("true", saved.func_74775_l("WorldRules").func_74779_i("KeepInventoryMode"));
        assertFalse(saved.func_74775_l("WorldRules").func_74767_n("FruitLivesEnabled"));
    }
}
