package br.com.zalrerix.opwllegacy.logpose;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import launcher.Launcher;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.DamageSource;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Island trips: the admin and public commands, and fast travel from the Log Pose screen's Travel tab. */
class LogPoseTravelTest {
    private static Launcher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        // Without claims and quests, leaving an island for fast travel needs only residence time.
        game = LogPosePlay.start(new Launcher.Options("{\"claimMode\":false,\"questsEnabled\":false}", Path.of("unused"), 0L, false, null),
                "opwl-logpose-travel");
    }

    private static String island(ServerPlayerEntity player) {
        return LegacyLogPose.current(player).map(island -> island.id()).orElse("");
    }

    /** Plays on (5 ticks a step) until the message arrives; every message received, after those already given. */
    private static List<String> until(String message, List<String> already, int ticks) {
        List<String> seen = new ArrayList<>(already);
        for (int i = 0; i < ticks && !seen.contains(message); i++) seen.addAll(game.run(""));
        return seen;
    }

    @Test
    void islandTripsAndFastTravelFromTheTravelTab() throws Exception {
        ServerPlayerEntity player = game.player;
        // A public trip goes through the Log Pose rules; an operator's trip does not.
        player.setPermissionLevel(0);
        assertEquals("Stay longer on this island first.", game.run("/island tp tequila_wolf").get(0));
        player.setPermissionLevel(2);
        assertEquals("That destination no longer exists.", game.run("/island tp nowhere").get(0));
        assertTrue(until("You arrived at Tequila Wolf.", game.run("/island tp tequila_wolf"), 200).contains("You arrived at Tequila Wolf."));
        assertEquals("tequila_wolf", island(player));
        LogPosePlay.land(player);
        game.tick(20);
        assertTrue(until("You arrived at Dawn Island.", game.run("/island tp starter_east_blue"), 200).contains("You arrived at Dawn Island."));
        LogPosePlay.land(player);
        game.tick(20);

        // The Travel tab lists the visited island; travel waits for 15 minutes of residence.
        game.run("/island map");
        LogPosePlay.key(game, 52);
        CompoundNBT travel = LogPosePlay.shown(game).travel();
        assertEquals("residence_incomplete", travel.func_74779_i("blockReason"));
        assertEquals("tequila_wolf", travel.func_150295_c("destinations", 10).func_150305_b(0).func_74779_i("id"));
        List<String> refused = messagesAfter(() -> LogPosePlay.click(game, 100, 195));
        assertEquals(List.of(), refused);
        game.tick(18000);
        game.tick(20);
        assertTrue(LogPosePlay.shown(game).travel().func_74767_n("sourceReady"));

        // Damage, the Cancel button and moving each interrupt the channel.
        assertEquals(List.of("Hold still: travel starts in 5 seconds."), messagesAfter(() -> LogPosePlay.click(game, 100, 195)));
        assertTrue(LogPosePlay.shown(game).travel().func_74767_n("pending"));
        assertEquals(List.of("Travel interrupted: you took damage."), messagesAfter(() -> player.func_70097_a(DamageSource.field_76376_m, 1.0F)));
        // The screen still shows the trip as pending (busy) until its next refresh.
        game.tick(20);
        LogPosePlay.click(game, 100, 195);
        assertEquals(List.of("Travel interrupted."), messagesAfter(() -> LogPosePlay.click(game, 690, 128)));
        assertFalse(LogPosePlay.shown(game).travel().func_74767_n("pending"));
        game.tick(5);
        LogPosePlay.click(game, 100, 195);
        player.func_70107_b(player.func_226277_ct_() + 1.0, player.func_226278_cu_(), player.func_226281_cx_());
        assertEquals(List.of("Travel interrupted: you moved."), until("Travel interrupted: you moved.", List.of(), 5));
        player.func_70107_b(player.func_226277_ct_() - 1.0, player.func_226278_cu_(), player.func_226281_cx_());

        game.tick(5);
        assertEquals(List.of("Hold still: travel starts in 5 seconds.", "Preparing the destination...", "You arrived at Tequila Wolf."),
                until("You arrived at Tequila Wolf.", messagesAfter(() -> LogPosePlay.click(game, 100, 195)), 400));
        assertEquals("tequila_wolf", island(player));
        game.tick(20);
        assertTrue(LogPosePlay.shown(game).travel().func_74763_f("cooldownTicksRemaining") > 1000L);
    }

    private static List<String> messagesAfter(Runnable action) {
        int before = game.player.messages.size();
        action.run();
        return new ArrayList<>(game.player.messages.subList(before, game.player.messages.size()));
    }
}
