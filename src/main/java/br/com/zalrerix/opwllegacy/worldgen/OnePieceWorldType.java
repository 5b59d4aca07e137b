/*
 * Registers a Forge world type whose factory builds a OnePieceChunkGenerator from the biome
 * registry, the seed and the serialized generator-settings string. creationOptions turns that
 * string into WorldOptions, and the result is validated before the generator is constructed.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.WorldOptions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.Supplier;

import net.minecraft.util.registry.Registry;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.DimensionSettings;
import net.minecraftforge.common.world.ForgeWorldType;

public final class OnePieceWorldType extends ForgeWorldType {
    public OnePieceWorldType() {
        super((biomeRegistry, settingsRegistry, seed, generatorSettings) ->
                createGenerator(biomeRegistry, settingsRegistry, seed, generatorSettings));
    }

    static WorldOptions creationOptions(String serialized) {
        // A null or whitespace-only string yields the defaults, without any forNewWorld step.
        if (serialized == null || serialized.trim().isEmpty()) return WorldOptions.defaults();
        // Gson throws on malformed JSON or on a value that is not an object, and that exception
        // propagates out of createGenerator.
        JsonObject json = new JsonParser().parse(serialized).getAsJsonObject();
        if (!json.has("layoutVersion")) {
            // Settings without a layout version use layout 3.
            json.addProperty("layoutVersion", 3);
        }
        return WorldOptions.fromJson(json).forNewWorld();
    }

    private static ChunkGenerator createGenerator(Registry<Biome> biomeRegistry,
            Registry<DimensionSettings> settingsRegistry, long seed, String serialized) {
        // The lookup is deferred inside a supplier, but the generator constructor calls it right
        // away.
        Supplier<DimensionSettings> settings = () -> settingsRegistry.func_243576_d(DimensionSettings.field_242734_c);
        WorldOptions options = creationOptions(serialized);
        WorldMapLayout.validate(options);
        return new OnePieceChunkGenerator(
                new OnePieceBiomeProvider(seed, biomeRegistry), seed, settings, options);
    }
}
