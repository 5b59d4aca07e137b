/*
 * Boots a world from explicit layout-1 settings with mmnmRules on and checks that dimension travel
 * is gated by Doriki alone, with no gateway-island rule and no portal restriction. Two refusals in
 * a row produce a single message because warnings are limited to one per 100 ticks. After 100
 * ticks, the End refusal shows its own 70000 requirement. Permission level 2 is enough to pass,
 * and the test stops the server it booted.
 */
package br.com.zalrerix.opwllegacy.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import launcher.Launcher;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;

import org.junit.jupiter.api.Test;

/** A layout-1 world with mmnm rules: the old doriki gate on the Nether and the End, no gateway islands. */
class LegacyLayoutGateTest {
    @Test
    void layoutOneGatesDimensionsByDorikiOnly() throws Exception {
        // The JSON settings go in as the first launcher option; mmnmRules selects the rule set
        // whose messages mention Haki.
        String settings = "{\"layoutVersion\":1,\"verticalVersion\":1,\"northNegative\":false,\"worldHalfHeight\":48000,"
                + "\"worldCornerRadius\":0,\"minorIslandCount\":0,\"mmnmRules\":true}";
        Launcher.Game game = Launcher.boot(new Launcher.Options(settings, Files.createTempDirectory("opwl-layout1"), 0L, false, null));
        ServerPlayerEntity player = game.player;
        player.setPermissionLevel(0);
        player.func_70107_b(20_000.5, 70, 20_000.5);
        int before = player.messages.size();
        assertFalse(ForgeHooks.onTravelToDimension(player, World.field_234919_h_));
        assertFalse(ForgeHooks.onTravelToDimension(player, World.field_234920_i_));
        // Only the Nether refusal is recorded; the End refusal right after it falls inside the
        // 100-tick window and adds no message.
        assertEquals(List.of("You need 30000 Doriki to enter this dimension (Busoshoku Haki helps too)."),
                player.messages.subList(before, player.messages.size()), "one warning per 100 ticks");
        game.tick(100);
        assertFalse(ForgeHooks.onTravelToDimension(player, World.field_234920_i_));
        assertEquals("You need 70000 Doriki to enter this dimension (Kenbunshoku Haki helps too).", player.messages.get(player.messages.size() - 1));
        // post returns false: the portal spawn is not cancelled even at the spot the default
        // layout refuses.
        assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.PortalSpawnEvent(game.server.func_241755_D_(), new BlockPos(20_000, 70, 20_000), null)),
                "portals light anywhere");
        player.setPermissionLevel(2);
        assertTrue(ForgeHooks.onTravelToDimension(player, World.field_234919_h_), "operators pass");
        game.stop();
    }
}
