/*
 * Boots the mod in a fresh temporary world and checks, by registry lookup, that its items, block,
 * world type and network channel are registered and that its top-level commands exist. It then
 * stops the game.
 */
package br.com.zalrerix.opwllegacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.util.List;

import launcher.Launcher;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Boots the mod through the launcher and checks what the host then holds. */
class BootTest {
    private static ResourceLocation id(String path) {
        return new ResourceLocation("opwllegacy", path);
    }

    @Test
    void bootRegistersItemsBlockWorldTypeChannelAndCommands() throws Exception {
        // A new temporary directory gives each run an empty world folder.
        Launcher.Game game = Launcher.boot(Launcher.Options.defaults().withWorld(Files.createTempDirectory("opwl-boot")));
        // Comparing the returned entry's own registry name with the id shows the lookup hit an
        // entry registered under exactly that name.
        assertEquals(id("log_pose"), ForgeRegistries.ITEMS.getValue(id("log_pose")).getRegistryName());
        assertEquals(id("kairoseki_boat"), ForgeRegistries.ITEMS.getValue(id("kairoseki_boat")).getRegistryName());
        assertEquals(id("legacy_light"), ForgeRegistries.BLOCKS.getValue(id("legacy_light")).getRegistryName());
        assertEquals(id("one_piece"), ForgeRegistries.WORLD_TYPES.getValue(id("one_piece")).getRegistryName());
        assertNotNull(NetworkRegistry.getChannel(id("log_pose")), "network channel opwllegacy:log_pose");
        // Each name must be a direct child of the dispatcher root, so only top-level commands are
        // checked.
        for (String command : List.of("opwllegacy", "island", "opwlcrew", "opwlstats", "faction", "opwladmin", "starter")) {
            assertNotNull(game.dispatcher.getRoot().getChild(command), "command " + command);
        }
        game.stop();
    }
}
