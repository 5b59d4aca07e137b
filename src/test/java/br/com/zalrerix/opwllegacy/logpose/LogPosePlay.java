package br.com.zalrerix.opwllegacy.logpose;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import br.com.zalrerix.opwllegacy.client.LogPoseScreen;

import java.lang.reflect.Field;
import java.nio.file.Files;

import launcher.Launcher;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.world.gen.Heightmap;

/** What the tests do as the player: boot, stand on the island, click the screen, read what it shows. */
public final class LogPosePlay {
    private LogPosePlay() {
    }

    /** Boots a fresh world and puts the player on the ground of the starter island. */
    public static Launcher.Game start(Launcher.Options options, String name) throws Exception {
        Launcher.Game game = Launcher.boot(options.withWorld(Files.createTempDirectory(name)));
        land(game.player);
        game.tick(40);
        return game;
    }

    /** The stand-in has no gravity: put the player on the surface below it, as falling would. */
    public static void land(ServerPlayerEntity player) {
        int top = player.func_71121_q().func_201676_a(Heightmap.Type.MOTION_BLOCKING_NO_LEAVES,
                player.func_233580_cy_().func_177958_n(), player.func_233580_cy_().func_177952_p());
        player.func_70107_b(player.func_226277_ct_(), top, player.func_226281_cx_());
        player.func_230245_c_(true);
    }

    /** The snapshot the open Log Pose screen shows. */
    public static LogPoseSnapshot shown(Launcher.Game game) throws ReflectiveOperationException {
        Field field = LogPoseScreen.class.getDeclaredField("snapshot");
        field.setAccessible(true);
        return (LogPoseSnapshot) field.get(assertInstanceOf(LogPoseScreen.class, game.client.field_71462_r));
    }

    /** One frame at the mouse position (widgets take their places), then a left click there. */
    public static Screen click(Launcher.Game game, double x, double y) {
        Screen screen = game.client.field_71462_r;
        game.client.renderFrame((int) x, (int) y);
        screen.func_231044_a_(x, y, 0);
        return game.client.field_71462_r;
    }

    public static void key(Launcher.Game game, int key) {
        game.client.field_71462_r.func_231046_a_(key, 0, 0);
    }
}
