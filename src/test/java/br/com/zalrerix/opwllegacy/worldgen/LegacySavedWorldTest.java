/*
 * Hand-writes a level.dat with seed 5 and a one_piece generator that has no options key, then
 * boots the launcher with default options on that directory. The tests check that the saved
 * generator wins: the legacy default options become active, the seed stays 5, no sky dimension is
 * created, the single-layer installer marker and its region files are present, and a teleport to
 * Skypiea stays in the overworld.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.WorldOptions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import launcher.Launcher;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.World;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A world saved before options existed (no "options" in its generator): it reloads as the historical layout 1, single layer. */
class LegacySavedWorldTest {
    private static Path world;
    private static Launcher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        world = Files.createTempDirectory("opwl-layout1");
        CompoundNBT level = new CompoundNBT();
        level.func_74772_a("Seed", 5L);
        // The missing options key is the case under test. WorldOptionsRulesTest shows the codec
        // reading that absence as the legacy defaults.
        level.func_74778_a("Generator", "{\"type\":\"opwllegacy:one_piece\",\"biome_source\":{\"seed\":5},\"seed\":5,\"settings\":\"minecraft:overworld\"}");
        // level.dat has to exist before Launcher.boot, so the server loads this world instead of
        // creating a new one.
        CompressedStreamTools.writeCompressed(level, world.resolve("level.dat").toFile());
        game = Launcher.boot(Launcher.Options.defaults().withWorld(world));
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    @Test
    void savedGeneratorReloadsWithLegacyOptionsAndInstallsTheSingleLayerPack() throws Exception {
        assertEquals(WorldOptions.legacyDefaults(), WorldOptions.active());
        // The seed comes from the hand-written level.dat, not from the launcher's defaults.
        assertEquals(5L, game.server.func_71218_a(World.field_234918_g_).func_72905_C());
        assertNull(game.server.func_71218_a(RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation("opwllegacy", "sky"))),
                "a single-layer world has no layer dimensions");
        // A single-layer install writes opwllegacy-islands-installed.json, not the layered marker
        // file, and records format 1.
        JsonObject marker = JsonParser.parseString(Files.readString(world.resolve("opwllegacy-islands-installed.json"))).getAsJsonObject();
        assertEquals(1, marker.get("format").getAsInt());
        // There must be more than 30 installed regions, and each listed file must hold at least
        // the 8192-byte region header.
        assertTrue(marker.getAsJsonObject("regions").size() > 30, marker.toString());
        for (Map.Entry<String, ?> region : marker.getAsJsonObject("regions").entrySet()) {
            assertTrue(Files.size(world.resolve(region.getKey())) >= 8192, region.getKey());
        }
    }

    @Test
    void teleportToSkypieaStaysInTheOverworld() {
        assertTrue(game.run("/opwllegacy tp skypiea").contains("You arrived at Skypiea."), game.player.messages.toString());
        // Without layer dimensions, Skypiea stays in the overworld, the same key the layered
        // test's sky loop compares against.
        assertEquals(World.field_234918_g_, game.player.func_71121_q().func_234923_W_());
    }
}
