/*
 * Boots the launcher with an output directory and checks the biome id report it writes against the
 * game's own biome registry. The expected JSON maps each registry key to the numeric id the
 * registry gives its biome, so an added, missing or renumbered entry fails the equality.
 */
package br.com.zalrerix.opwllegacy.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import launcher.Launcher;

import net.minecraft.util.RegistryKey;
import net.minecraft.util.registry.WorldGenRegistries;
import net.minecraft.world.biome.Biome;

import org.junit.jupiter.api.Test;

/** The launcher's data generator run writes the mod's biome id report. */
class DataGeneratorTest {
    @Test
    void dataGeneratorWritesTheBiomeIdReport() throws Exception {
        Path output = Files.createTempDirectory("opwl-datagen");
        // With an output directory given, boot returns null rather than a running game, and the
        // report is written under reports/ in that directory.
        assertNull(Launcher.boot(new Launcher.Options("", output.resolve("world"), 0L, false, output)));
        JsonObject report = JsonParser.parseString(Files.readString(output.resolve("reports/biome_ids.json"))).getAsJsonObject();
        JsonObject expected = new JsonObject();
        for (Map.Entry<RegistryKey<Biome>, Biome> biome : WorldGenRegistries.field_243657_i.func_239659_c_()) {
            expected.addProperty(biome.getKey().func_240901_a_().toString(), WorldGenRegistries.field_243657_i.func_148757_b(biome.getValue()));
        }
        assertEquals(expected, report);
        // These spot checks pin fixed ids outside the registry loop, so a change to the registry's
        // own numbering fails too.
        assertEquals(0, report.get("minecraft:ocean").getAsInt());
        assertEquals(24, report.get("minecraft:deep_ocean").getAsInt(), "the game's own numeric ids");
        assertEquals(140, report.get("minecraft:ice_spikes").getAsInt());
    }
}
