/*
 * Adds a data provider during data generation, but only when the gather event asks for reports.
 * The provider writes a pretty-printed JSON object to reports/biome_ids.json under the generator's
 * output folder. That object maps each entry key of a world-generation biome registry to the
 * number the registry returns for the entry's biome.
 */
package br.com.zalrerix.opwllegacy.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.data.DataGenerator;
import net.minecraft.data.DirectoryCache;
import net.minecraft.data.IDataProvider;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.WorldGenRegistries;
import net.minecraft.world.biome.Biome;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.GatherDataEvent;

@Mod.EventBusSubscriber(modid = "opwllegacy", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class LegacyDataGenerators {
    private LegacyDataGenerators() {
    }

    @SubscribeEvent
    public static void gatherData(GatherDataEvent event) {
        // Other data runs skip this provider, because it is added only when reports are included.
        if (event.includeReports()) {
            event.getGenerator().func_200390_a(new BiomeIdReport(event.getGenerator()));
        }
    }

    private static final class BiomeIdReport implements IDataProvider {
        /**
         * A single pretty-printing Gson instance is shared by every run of this provider.
         */
        private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
        private final DataGenerator generator;

        private BiomeIdReport(DataGenerator generator) {
            this.generator = generator;
        }

        @Override
        public void func_200398_a(DirectoryCache cache) throws IOException {
            JsonObject root = new JsonObject();
            // Each key's location string becomes a property name, and the number the registry
            // gives for the biome becomes that property's value; a key whose location is ns:path
            // becomes the property "ns:path".
            for (Map.Entry<RegistryKey<Biome>, Biome> entry : WorldGenRegistries.field_243657_i.func_239659_c_()) {
                root.addProperty(entry.getKey().func_240901_a_().toString(), WorldGenRegistries.field_243657_i.func_148757_b(entry.getValue()));
            }
            // The path is resolved against the generator's output root, so the report lands in a
            // reports subfolder there.
            Path output = generator.func_200391_b().resolve("reports/biome_ids.json");
            // The write goes through the shared helper together with the directory cache.
            IDataProvider.func_218426_a(GSON, cache, root, output);
        }

        @Override
        public String func_200397_b() {
            // This is the name reported for this provider.
            return "OPWL Legacy 1.16.5 biome numeric IDs";
        }
    }
}
