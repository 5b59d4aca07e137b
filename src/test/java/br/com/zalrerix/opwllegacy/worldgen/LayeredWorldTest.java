/*
 * Boots a game with default launcher options in a fresh directory, which gives a layout 3 world
 * with imported islands, and checks it through one shared static game. The tests cover generator
 * options, the three layer dimensions, the installer marker and region files, teleporting,
 * entering the sky layer, wrapping at the east edge and the red-line write scope. Tests can run in
 * any order, so any test that depends on the player's dimension sets it first. The AfterAll method
 * takes the place of a plain stop: it stops the game, reloads the generator from level.dat,
 * restarts a bare server and finally edits level.dat so that a start must fail, which means
 * nothing may use the directory after it.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.WorldOptions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import launcher.Launcher;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.gen.WorldGenRegion;
import net.minecraft.world.server.ServerWorld;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A new world of the current layout (3) with imported islands: generation, layers, installer, travel, reload. */
class LayeredWorldTest {
    private static Path world;
    private static Launcher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        world = Files.createTempDirectory("opwl-layout3");
        game = Launcher.boot(Launcher.Options.defaults().withWorld(world));
    }

    /**
     * Looks up a dimension by its namespaced id on the shared server. Callers cast its chunk
     * generator, so a wrong id or generator type fails there.
     */
    private static ServerWorld level(String id) {
        return game.server.func_71218_a(RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation(id)));
    }

    @Test
    void newWorldGeneratesItsLayersAndInstallsImportedIslands() throws Exception {
        ServerWorld overworld = level("minecraft:overworld");
        BlockPos spawn = overworld.func_241135_u_();
        // A MOTION_BLOCKING height above 64 at the spawn column means land stands above sea level
        // there.
        assertTrue(overworld.func_201676_a(Heightmap.Type.MOTION_BLOCKING, spawn.func_177958_n(), spawn.func_177952_p()) > 64,
                "the first player arrives over the starter island's land");
        // The cast itself checks that the overworld runs OnePieceChunkGenerator; the equality
        // checks that it carries the default options.
        assertEquals(WorldOptions.defaults(), ((OnePieceChunkGenerator) overworld.func_72863_F().func_201711_g()).worldOptions());
        // These are parallel arrays: deep_lower must report layer -2, deep_upper -1 and sky 1.
        int[] layers = {-2, -1, 1};
        String[] ids = {"opwllegacy:deep_lower", "opwllegacy:deep_upper", "opwllegacy:sky"};
        for (int i = 0; i < 3; i++) {
            assertEquals(layers[i], ((VerticalLayerGenerator) level(ids[i]).func_72863_F().func_201711_g()).layer());
        }
        JsonObject marker = JsonParser.parseString(Files.readString(world.resolve("opwllegacy-layered-islands-installed.json"))).getAsJsonObject();
        assertEquals(WorldOptions.defaults().installationFingerprint(), marker.get("optionsFingerprint").getAsString());
        assertTrue(marker.get("chunks").getAsLong() > 0);
        // The marker must include one specific deep_lower region file. In the standard region
        // naming, r.-123.4 covers blocks x -62976 to -62465 and z 2048 to 2559.
        assertTrue(marker.getAsJsonObject("regions").has("dimensions/opwllegacy/deep_lower/region/r.-123.4.mca"));
        for (Map.Entry<String, ?> region : marker.getAsJsonObject("regions").entrySet()) {
            // In a region file, 8192 bytes is the two 4 KiB header sectors, so every listed file
            // must at least hold a full header.
            assertTrue(Files.size(world.resolve(region.getKey())) >= 8192, region.getKey());
        }
        // The staging directory used during installation must be gone once installation has
        // finished.
        assertFalse(Files.exists(world.resolve(".opwllegacy-layer-stage")));
    }

    @Test
    void teleportToSkypieaLandsOnTheImportedIsland() {
        assertTrue(game.run("/opwllegacy tp skypiea").contains("You arrived at Skypiea."), game.player.messages.toString());
        ServerWorld level = game.player.func_71121_q();
        // assertSame needs the exact overworld instance, not just an equal key.
        assertSame(level("minecraft:overworld"), level, "an imported sky island stays in the overworld");
        BlockPos feet = game.player.func_233580_cy_();
        BlockState ground = level.func_180495_p(feet.func_177977_b());
        // Dry ground here means the block under the feet fails the emptiness check and is not the
        // one excluded block.
        assertTrue(!ground.func_196958_f() && ground.func_177230_c() != Blocks.field_150355_j, "lands on dry ground: " + ground);
        // The imported sky island sits above y 150 in the overworld.
        assertTrue(feet.func_177956_o() > 150);
    }

    @Test
    void climbingPastTheTopEntersTheSkyLayer() {
        // The player is placed at y 300 above the overworld's top. The loop below then ticks at
        // most ten times and stops as soon as the player's world is no longer the overworld.
        game.player.func_70107_b(1000.5D, 300D, 20000.5D);
        // The sky is open air there: the player arrives at its bottom, then falls back out of it.
        for (int i = 0; i < 10 && game.player.func_71121_q().func_234923_W_().equals(World.field_234918_g_); i++) game.tick(1);
        // If the player has not left the overworld after ten ticks, this fails. The x check then
        // shows that crossing into the sky keeps the horizontal coordinate at 1000.5.
        assertEquals("opwllegacy:sky", game.player.func_71121_q().func_234923_W_().func_240901_a_().toString());
        assertEquals(1000.5D, game.player.func_226277_ct_());
    }

    @Test
    void crossingTheEastEdgeWrapsToTheWest() {
        // Teleporting first puts the player back in the overworld, whichever test ran before; the
        // sky test, for example, leaves the player in the sky dimension.
        game.run("/opwllegacy tp skypiea");
        game.player.func_70107_b(63990.5D, 70D, 20000.5D);
        game.tick(40);
        // After 40 ticks near x 63990.5, the player must be within one block of x -63944.5, while
        // z stays at 20000.5.
        assertEquals(-63944.5D, game.player.func_226277_ct_(), 1.0D);
        assertEquals(20000.5D, game.player.func_226281_cx_(), 1.0D);
    }

    @Test
    void redLineWritesInsideAGenerationScopeKeepTheWall() {
        // Chunk (0, 5) spans block z 80 to 95, so the decorated position at z 82 lies inside it.
        ChunkPrimer chunk = new ChunkPrimer(new ChunkPos(0, 5));
        BlockPos inWall = new BlockPos(3, 100, 2);
        BlockPos decorated = new BlockPos(3, 101, 82);
        // Try-with-resources closes the scope before the write at the end, which is what lets that
        // later write show the difference.
        try (RedLineOverride.Scope scope = RedLineOverride.enter(0L)) {
            chunk.func_177436_a(inWall, Blocks.field_150350_a.func_176223_P(), false);
            // The second write goes through a WorldGenRegion, the path decoration takes, rather
            // than straight into the chunk primer.
            new WorldGenRegion(level("minecraft:overworld"), chunk).func_180501_a(decorated, Blocks.field_150350_a.func_176223_P(), 3);
        }
        assertFalse(chunk.func_180495_p(inWall).func_196958_f(), "carving air into the red line is refused");
        assertFalse(chunk.func_180495_p(decorated).func_196958_f(), "decorating with air inside the red line is refused");
        // The same write as the first one, now outside the scope, succeeds. This shows the refusal
        // comes only from the open scope.
        chunk.func_177436_a(inWall, Blocks.field_150350_a.func_176223_P(), false);
        assertTrue(chunk.func_180495_p(inWall).func_196958_f(), "outside a scope writes are unchanged");
    }

    /**
     * Runs after every test because it stops the shared game and then reuses the world directory
     * for two more server starts.
     */
    @AfterAll
    static void savedWorldReloadsItsGeneratorsByCodecName() throws Exception {
        game.stop();
        File levelDat = world.resolve("level.dat").toFile();
        // The Generator tag in level.dat holds the overworld generator as JSON text.
        String saved = CompressedStreamTools.func_244263_a(levelDat).func_74779_i("Generator");
        // The ChunkGenerator dispatch codec picks the generator class from the saved type name, so
        // this parse only works if opwllegacy:one_piece is registered.
        ChunkGenerator reloaded = ChunkGenerator.field_235948_a_.parse(JsonOps.INSTANCE, JsonParser.parseString(saved)).result().orElseThrow();
        assertEquals(WorldOptions.defaults(), ((OnePieceChunkGenerator) reloaded).worldOptions());

        // Started again, the layers come from level.dat and are kept; a different generator saved under a layer id stops the start.
        MinecraftServer again = new MinecraftServer(world, 0L, null);
        again.start();
        assertEquals(1, ((VerticalLayerGenerator) again.func_71218_a(level("opwllegacy:sky").func_234923_W_()).func_72863_F().func_201711_g()).layer());
        again.stop();
        CompoundNBT level = CompressedStreamTools.func_244263_a(levelDat);
        // Tag type 10 asks for a list of compound tags. The three entries are the layer
        // dimensions, checked by the count below.
        ListNBT dimensions = level.func_150295_c("Dimensions", 10);
        assertEquals(3, dimensions.size());
        // Copies entry 1's generator over entry 2, so the layer id that the expected message
        // names, sky, now holds another layer's generator.
        dimensions.func_150305_b(2).func_74778_a("Generator", dimensions.func_150305_b(1).func_74779_i("Generator"));
        CompressedStreamTools.writeCompressed(level, levelDat);
        // The start must throw IllegalStateException, not open the world with the mismatched
        // generator.
        IllegalStateException conflict = assertThrows(IllegalStateException.class, () -> new MinecraftServer(world, 0L, null).start());
        assertEquals("Conflicting OPWL layer dimension opwllegacy:sky", conflict.getMessage());
    }
}
