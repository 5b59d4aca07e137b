/*
 * Checks, without booting a server, how world options are read from JSON, how the world type turns
 * a settings string into options for a new world, how map geometry is validated, and how
 * generators round-trip through their codecs. Each test builds its values directly and calls the
 * static helpers. Registry state is touched only in the codec test: SETTINGS reads a
 * DimensionSettings from WorldGenRegistries, and LegacyWorldgenRegistries.bootstrap() must run
 * before the ChunkGenerator dispatch codec can handle the opwllegacy type names.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.WorldOptions;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.util.function.Supplier;

import net.minecraft.util.registry.WorldGenRegistries;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.DimensionSettings;

import org.junit.jupiter.api.Test;

/** The pure rules of world options, the world type's settings string, map geometry and the saved generator codec (no boot). */
class WorldOptionsRulesTest {
    /**
     * The Supplier defers the registry lookup until a generator built in the codec test asks for
     * it.
     */
    private static final Supplier<DimensionSettings> SETTINGS = () -> WorldGenRegistries.field_243658_j.func_243576_d(DimensionSettings.field_242734_c);

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Returns the exception's message, and fails the test if fromJson does not throw
     * IllegalArgumentException.
     */
    private static String error(String text) {
        return assertThrows(IllegalArgumentException.class, () -> WorldOptions.fromJson(json(text))).getMessage();
    }

    @Test
    void jsonFormReadsDefaultsAndRejectsBadValues() {
        // Here 0 and 1 are read as booleans, 30.0 as an integer because it is whole, and the
        // unknown key is ignored. The rejections below show that 2 and 3.5 are refused.
        WorldOptions stored = WorldOptions.fromJson(json("{\"claimMode\":0,\"hazardsEnabled\":1,\"reviewMinutes\":30.0,\"unknown\":7}"));
        assertEquals(2, stored.layoutVersion(), "stored options without layoutVersion are layout 2");
        assertFalse(stored.claimMode());
        assertTrue(stored.hazardsEnabled());
        // toJson followed by fromJson must give back equal options, both for the defaults and for
        // the legacy defaults.
        assertEquals(WorldOptions.defaults(), WorldOptions.fromJson(WorldOptions.defaults().toJson()));
        assertEquals(WorldOptions.legacyDefaults(), WorldOptions.fromJson(WorldOptions.legacyDefaults().toJson()));
        assertEquals("reviewMinutes must be an integer", error("{\"reviewMinutes\":3.5}"));
        assertEquals("claimMode must be a boolean", error("{\"claimMode\":2}"));
        assertTrue(error("{\"worldHalfHeight\":70000}").startsWith("worldHalfHeight must be between"));
        // 64008 divided by 16 is 4000.5, so the radius is rejected for not being a multiple of 16.
        assertEquals("World half-width and half-height must be multiples of 16 blocks.", error("{\"worldRadius\":64008}"));
        // A blue fast-travel time of 40 breaks the increasing order required against the other,
        // default travel times.
        assertTrue(error("{\"fastTravelBlueMinutes\":40}").startsWith("Travel times must increase"));
        assertTrue(error("{\"keepInventoryMode\":\"maybe\"}").startsWith("keepInventoryMode must be"));
        assertTrue(error("{\"layoutVersion\":1}").startsWith("The historical layout has fixed dimensions"));
    }

    @Test
    void worldTypeSettingsAndNewWorldOptions() {
        // A settings string of a single space yields the defaults.
        assertEquals(WorldOptions.defaults(), OnePieceWorldType.creationOptions(" "));
        // The verticalVersion of 1 given here is replaced by 2, and the missing layoutVersion
        // becomes 3, as the assertions below require.
        WorldOptions made = OnePieceWorldType.creationOptions("{\"verticalVersion\":1,\"minorIslandCount\":3}");
        assertEquals(3, made.layoutVersion(), "a settings string without layoutVersion is layout 3");
        assertEquals(2, made.verticalVersion(), "a new world gets the layered vertical version");
        assertEquals(3, made.minorIslandCount());
        WorldOptions defaults = WorldOptions.defaults();
        // forNewWorld must return the very same instance when the options already suit a new
        // world.
        assertSame(defaults, defaults.forNewWorld());
        // A settings string that is valid JSON but not an object fails with IllegalStateException,
        // not the IllegalArgumentException that fromJson uses.
        assertThrows(IllegalStateException.class, () -> OnePieceWorldType.creationOptions("[1]"));
        // Each of these five option sets must pass validation without throwing; the last doubles
        // the radius to 128000 and uses a half-height of 96000, both multiples of 16.
        for (WorldOptions options : new WorldOptions[] {defaults, WorldOptions.legacyDefaults(),
                defaults.toBuilder().layoutVersion(2).build(), defaults.toBuilder().importedIslands(false).build(),
                defaults.toBuilder().worldRadius(128_000).worldHalfHeight(96_000).build()}) {
            WorldMapLayout.validate(options);
        }
        // Corner radius 32000 makes the map fail validation, and the message must end by telling
        // the user to set rounded corners to 0.
        WorldOptions cramped = defaults.toBuilder().worldCornerRadius(32_000).build();
        String problem = assertThrows(IllegalArgumentException.class, () -> WorldMapLayout.validate(cramped)).getMessage();
        assertTrue(problem.endsWith("Set rounded corners to 0 to keep this map size and orientation."), problem);
    }

    @Test
    void savedGeneratorCodecKeepsSeedOptionsAndLayer() {
        WorldOptions options = WorldOptions.defaults().toBuilder().minorIslandCount(7).importedIslands(false).build();
        // The seed 42 goes into both the biome provider and the generator; the provider's layer -2
        // must show up in the saved biome_source.
        OnePieceChunkGenerator generator = new OnePieceChunkGenerator(new OnePieceBiomeProvider(42L, WorldGenRegistries.field_243657_i, -2),
                42L, SETTINGS, options);
        JsonObject saved = OnePieceChunkGenerator.CODEC.encodeStart(JsonOps.INSTANCE, generator).result().orElseThrow().getAsJsonObject();
        OnePieceChunkGenerator back = OnePieceChunkGenerator.CODEC.parse(JsonOps.INSTANCE, saved).result().orElseThrow();
        assertEquals(options, back.worldOptions());
        assertEquals(42L, saved.get("seed").getAsLong());
        assertEquals(-2, saved.getAsJsonObject("biome_source").get("layer").getAsInt());
        // Re-encoding the parsed generator must give JSON equal to the first encoding, so saving a
        // loaded world does not change it.
        assertEquals(saved, OnePieceChunkGenerator.CODEC.encodeStart(JsonOps.INSTANCE, back).result().orElseThrow());

        // Removing the options key makes the codec load legacy defaults. The next steps show that
        // an explicit null is an error, and that bad geometry and bad field values get distinct
        // message prefixes.
        saved.remove("options");
        assertEquals(WorldOptions.legacyDefaults(), OnePieceChunkGenerator.CODEC.parse(JsonOps.INSTANCE, saved).result().orElseThrow().worldOptions());
        saved.add("options", JsonNull.INSTANCE);
        assertEquals("One Piece world options must be an object", OnePieceChunkGenerator.CODEC.parse(JsonOps.INSTANCE, saved).error().orElseThrow().message());
        saved.add("options", json("{\"worldCornerRadius\":32000}"));
        assertTrue(OnePieceChunkGenerator.CODEC.parse(JsonOps.INSTANCE, saved).error().orElseThrow().message().startsWith("Invalid One Piece world geometry: "));
        saved.add("options", json("{\"claimMode\":\"yes\"}"));
        assertTrue(OnePieceChunkGenerator.CODEC.parse(JsonOps.INSTANCE, saved).error().orElseThrow().message().startsWith("Invalid One Piece world options: "));

        // Registers the opwllegacy generator type names, which the dispatch codec needs to write
        // the type field and read it back.
        LegacyWorldgenRegistries.bootstrap();
        JsonElement named = ChunkGenerator.field_235948_a_.encodeStart(JsonOps.INSTANCE, generator).result().orElseThrow();
        assertEquals("opwllegacy:one_piece", named.getAsJsonObject().get("type").getAsString());
        assertEquals(options, ((OnePieceChunkGenerator) ChunkGenerator.field_235948_a_.parse(JsonOps.INSTANCE, named).result().orElseThrow()).worldOptions());
        // The sky layer generator and its biome provider both use layer 1, and the dispatch codec
        // must bring back that layer under the vertical_layer type.
        VerticalLayerGenerator sky = new VerticalLayerGenerator(new OnePieceBiomeProvider(42L, WorldGenRegistries.field_243657_i, 1), 42L, SETTINGS, 1);
        JsonElement layer = ChunkGenerator.field_235948_a_.encodeStart(JsonOps.INSTANCE, sky).result().orElseThrow();
        assertEquals("opwllegacy:vertical_layer", layer.getAsJsonObject().get("type").getAsString());
        assertEquals(1, ((VerticalLayerGenerator) ChunkGenerator.field_235948_a_.parse(JsonOps.INSTANCE, layer).result().orElseThrow()).layer());
    }
}
