/*
 * Boots one game in a fresh temporary directory with seed 7 and options JSON asking for layout 2,
 * imported islands off and ten minor islands. The first test checks that those options became the
 * active ones, that the island listing counts the catalog plus the minor islands, and that the
 * installer recorded an empty install. The second checks that a teleport lands in the sky
 * dimension. Both tests use the static game that boot starts once and stop shuts down after them.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.WorldOptions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.Launcher;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A new world of layout 2 with imported islands off: generated islands, minor islands, the sky layer, an empty install. */
class CompactWorldWithoutImportsTest {
    private static Path world;
    private static Launcher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        world = Files.createTempDirectory("opwl-layout2");
        // The third argument is the seed, as StructuresTest's SEED shows; the ten minor islands
        // asked for here are the 10 that the listing check below adds to the catalog size.
        game = Launcher.boot(new Launcher.Options("{\"layoutVersion\":2,\"importedIslands\":false,\"minorIslandCount\":10}", world, 7L, false, null));
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    @Test
    void worldGeneratesWithMinorIslandsAndAnEmptyInstall() throws Exception {
        WorldOptions options = WorldOptions.active();
        assertEquals(2, options.layoutVersion());
        assertFalse(options.importedIslands());
        List<String> islands = game.run("/opwllegacy islands");
        // Only the text up to and including the first colon is compared, so the island names after
        // it don't matter. If the catalog held 40 islands, the expected prefix would be "Islands
        // (50):".
        assertEquals("Islands (" + (IslandCatalog.all().size() + 10) + "):", islands.get(0).substring(0, islands.get(0).indexOf(':') + 1));
        // A minor island named minor_9 must appear in that same first line. The line itself is the
        // failure message, so a mismatch shows what was listed.
        assertTrue(islands.get(0).contains("minor_9"), islands.get(0));
        // With imports off, no catalog entry may be marked extracted.
        assertTrue(IslandCatalog.all().stream().noneMatch(IslandDefinition::extracted), "without imports every island is generated");
        // The installer still writes its marker when there is nothing to install. Zero chunks and
        // an empty regions object are what an empty install looks like.
        JsonObject marker = JsonParser.parseString(Files.readString(world.resolve("opwllegacy-layered-islands-installed.json"))).getAsJsonObject();
        assertEquals(0L, marker.get("chunks").getAsLong());
        assertEquals(0, marker.getAsJsonObject("regions").size());
    }

    @Test
    void teleportToSkypieaLandsOnTheGeneratedSkyIsland() {
        assertTrue(game.run("/opwllegacy tp skypiea").contains("You arrived at Skypiea."), game.player.messages.toString());
        ServerWorld sky = game.player.func_71121_q();
        // Unlike the imported Skypiea in LayeredWorldTest, the generated one is reached through
        // the opwllegacy:sky dimension, so the player's world changes here.
        assertEquals("opwllegacy:sky", sky.func_234923_W_().func_240901_a_().toString());
        BlockPos feet = game.player.func_233580_cy_();
        // The block just below the feet must be one of the two blocks the placer uses for the
        // landing pool's rim.
        BlockState ground = sky.func_180495_p(feet.func_177977_b());
        assertTrue(ground.func_177230_c() == Blocks.field_196581_bI || ground.func_177230_c() == Blocks.field_180398_cJ,
                "lands on the rim of the landing pool the structure placer built: " + ground);
    }
}
