/*
 * Tests the Log Pose client screen and the One Piece world options screen against one game booted
 * once for the class. The tests drive it through commands, key presses and clicks at fixed screen
 * coordinates. Assertions read the snapshot the client shows, through LogPosePlay, and compare it
 * with what the server builds. All tests share the game and its player, so state such as the
 * selected destination or the current layer can carry from one test to another.
 */
package br.com.zalrerix.opwllegacy.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.item.LogPoseItem;
import br.com.zalrerix.opwllegacy.logpose.LogPosePlay;
import br.com.zalrerix.opwllegacy.logpose.LogPoseSnapshot;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceChunkGenerator;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import launcher.Launcher;

import net.minecraft.block.Blocks;
import net.minecraft.client.gui.screen.CreateWorldScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.screen.WorldOptionsScreen;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemModelsProperties;
import net.minecraft.item.ItemStack;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.DynamicRegistries;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.gen.settings.DimensionGeneratorSettings;
import net.minecraftforge.client.ForgeWorldTypeScreens;
import net.minecraftforge.common.world.ForgeWorldType;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The client side of the Log Pose and the world options screen, driven as the player would. */
class LogPoseScreenTest {
    private static Launcher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = LogPosePlay.start(Launcher.Options.defaults(), "opwl-logpose-client");
    }

    /**
     * Read fresh on every call, because respawning replaces the player object the client holds.
     */
    static ServerPlayerEntity player() {
        return (ServerPlayerEntity) game.client.field_71439_g;
    }

    static LogPoseSnapshot shown() throws ReflectiveOperationException {
        return LogPosePlay.shown(game);
    }

    /**
     * Encodes into a fresh buffer so two snapshots can be compared byte for byte rather than by
     * equals.
     */
    static byte[] bytes(LogPoseSnapshot snapshot) {
        PacketBuffer buffer = new PacketBuffer();
        snapshot.encode(buffer);
        return buffer.toByteArray();
    }

    static Screen click(double x, double y) {
        return LogPosePlay.click(game, x, y);
    }

    @Test
    void clientSetupRegistersTheOptionsFactoryAndTheNeedle() {
        ForgeWorldType type = ForgeRegistries.WORLD_TYPES.getValue(new ResourceLocation("opwllegacy", "one_piece"));
        assertTrue(ForgeWorldTypeScreens.hasFactory(type));
        ItemModelsProperties.PropertyGetter angle = ItemModelsProperties.getProperty(OnePieceWorldLikeLegacy.LOG_POSE.get(), new ResourceLocation("angle"));
        assertNotNull(angle);
        // No world or holder, or no target: the needle rests at 0.
        ItemStack pose = new ItemStack(OnePieceWorldLikeLegacy.LOG_POSE.get());
        assertEquals(0.0F, angle.call(pose, null, null));
        assertEquals(0.0F, angle.call(pose, game.client.field_71441_e, game.client.field_71439_g));
    }

    @Test
    void islandMapOpensTheScreenAndAClickSelectsADestination() throws Exception {
        ServerPlayerEntity player = player();
        // The stack object is kept so it can be put back into the hand and later inspected for the
        // target the selection writes.
        ItemStack pose = player.func_184614_ca();
        assertTrue(pose.func_77973_b() instanceof LogPoseItem);
        // Without a Log Pose in hand the map does not open.
        player.field_71071_by.func_70299_a(player.field_71071_by.selected, ItemStack.field_190927_a);
        assertEquals(List.of("Hold a Log Pose to open the map."), game.run("/island map"));
        assertNull(game.client.field_71462_r);
        player.field_71071_by.func_70299_a(player.field_71071_by.selected, pose);

        // runCommand returns the command's result, 1 here when the map opens.
        assertEquals(1, game.server.runCommand(player, "island map"));
        // Compared as bytes, so every field the encoding carries must match between server and
        // client.
        assertTrue(Arrays.equals(bytes(LogPoseSnapshot.create(player)), bytes(shown())), "the client shows the server's snapshot");
        LogPoseSnapshot opened = shown();
        assertEquals("Dawn Island", opened.location());
        assertEquals("", opened.activeDestination());
        assertEquals(3, opened.routes().size());
        assertEquals(3, opened.quests().size());

        // Key 2 shows the Routes tab; a click on the first row sends "select" and the server answers.
        game.client.field_71462_r.func_231046_a_(50, 0, 0);
        LogPoseSnapshot.IslandView first = opened.routes().get(0);
        // The click leaves the Log Pose screen open, and the selection also reaches the held
        // stack, as the target checks below show.
        assertInstanceOf(LogPoseScreen.class, click(100, 150));
        assertEquals(first.id(), shown().activeDestination());
        assertTrue(LogPoseItem.hasNavigationTarget(pose));
        assertEquals(first.x(), LogPoseItem.targetX(pose));
        assertEquals(first.z(), LogPoseItem.targetZ(pose));
        float needle = ItemModelsProperties.getProperty(pose.func_77973_b(), new ResourceLocation("angle"))
                .call(pose, game.client.field_71441_e, player);
        // With a target set, the angle lies strictly between 0 and 1, unlike the resting value of
        // 0.
        assertTrue(needle > 0.0F && needle < 1.0F, "needle " + needle);
        List<ITextComponent> tooltip = new ArrayList<>();
        pose.func_77973_b().func_77624_a(pose, player.func_71121_q(), tooltip, null);
        assertEquals(List.of("Bound to the magnetic pull of the islands", "Use to open the Log Pose", "Destination: " + first.name(), "Layer: Surface"),
                tooltip.stream().map(ITextComponent::getString).collect(Collectors.toList()));

        // Key 1 shows the chart: a click on an island's dot selects it (after the 5-tick action limit).
        game.client.field_71462_r.func_231046_a_(49, 0, 0);
        LogPoseSnapshot.IslandView second = opened.routes().get(1);
        // Mirrors the chart's world-to-screen mapping: a 462-by-280 area at 75,138 spans twice the
        // half width and twice the half height. For half width 1000 and x 500 this gives 75 +
        // round(1500 / 2000 * 462) = 75 + 347 = 422.
        int mapX = 75 + (int) Math.round((second.x() + opened.worldHalfWidth()) / (opened.worldHalfWidth() * 2.0) * 462);
        int mapY = 138 + (int) Math.round((second.z() + opened.worldHalfHeight()) / (opened.worldHalfHeight() * 2.0) * 280);
        // This first click comes within 5 ticks of the Routes selection, so the destination stays
        // the first route. Only after game.tick(5) does the same click take effect.
        click(mapX + 2, mapY);
        assertEquals(first.id(), shown().activeDestination());
        game.tick(5);
        click(mapX + 2, mapY);
        assertEquals(second.id(), shown().activeDestination());

        // Layer up takes the player to the sky layer, where only layer down stays open.
        game.tick(5);
        // Layer up sits at 385,425 and layer down at 465,425.
        click(385, 425);
        // Ticks up to 100 times until the player leaves the overworld; player() is read anew on
        // each pass.
        for (int i = 0; i < 100 && player().func_71121_q().func_234923_W_().equals(World.field_234918_g_); i++) game.tick(1);
        // The sky layer is open air there: a block to stand on keeps the player from falling back down.
        player().func_71121_q().func_180501_a(player().func_233580_cy_().func_177977_b(), Blocks.field_150348_b.func_176223_P(), 3);
        game.tick(20);
        // Layers are compared by their id strings: opwllegacy:sky for the sky layer,
        // minecraft:overworld for the surface.
        assertEquals("opwllegacy:sky", player().func_71121_q().func_234923_W_().func_240901_a_().toString());
        assertEquals("opwllegacy:sky", shown().layer());
        assertFalse(shown().canLayerUp());
        ServerPlayerEntity up = player();
        click(465, 425);
        for (int i = 0; i < 100 && up.func_71121_q().func_234923_W_().func_240901_a_().toString().equals("opwllegacy:sky"); i++) game.tick(1);
        game.tick(20);
        assertEquals("minecraft:overworld", shown().layer());

        // The open screen asks for a refresh every 20 ticks and closes once the Log Pose leaves the hand.
        game.tick(20);
        assertInstanceOf(LogPoseScreen.class, game.client.field_71462_r);
        // Selecting hotbar slot 1 takes the Log Pose out of the hand, and one tick is enough for
        // the screen to close.
        player.field_71071_by.selected = 1;
        game.tick(1);
        assertNull(game.client.field_71462_r);
        player.field_71071_by.selected = 0;
        // Using the Log Pose opens the screen too.
        pose.func_77973_b().func_77659_a(player.func_71121_q(), player, Hand.MAIN_HAND);
        assertInstanceOf(LogPoseScreen.class, game.client.field_71462_r);
        // Closing the screen here leaves no screen open in the shared game.
        game.client.func_147108_a(null);
    }

    @Test
    void theClientFollowsTheRespawnedPlayer() throws Exception {
        ServerPlayerEntity before = player();
        // A hit of 1000 kills the player; one tick later the server holds a new entity for the
        // same UUID.
        before.func_70097_a(DamageSource.field_76377_j, 1000.0F);
        game.tick(1);
        ServerPlayerEntity after = player();
        assertNotSame(before, after);
        assertSame(game.server.func_184103_al().func_177451_a(before.func_110124_au()), after);
        // After LogPosePlay.land and 20 ticks, the new player must hold a Log Pose, so the item
        // comes back after death.
        LogPosePlay.land(after);
        game.tick(20);
        assertTrue(after.func_184614_ca().func_77973_b() instanceof LogPoseItem);
        game.run("/island map");
        assertInstanceOf(LogPoseScreen.class, game.client.field_71462_r);
        game.client.field_71462_r.func_231046_a_(256, 0, 0);
        assertNull(game.client.field_71462_r);
    }

    @Test
    void customizeOnTheCreateWorldScreenOpensTheWorldOptions() {
        ForgeWorldType type = ForgeRegistries.WORLD_TYPES.getValue(new ResourceLocation("opwllegacy", "one_piece"));
        // Built directly with seed 42 so the create screen opens without a world list; the
        // customize button sits at 300,125.
        WorldOptionsScreen options = new WorldOptionsScreen(new DynamicRegistries(), type, 42L, "");
        CreateWorldScreen create = new CreateWorldScreen(null, options);
        game.client.func_147108_a(create);
        Screen screen = click(300, 125);
        assertInstanceOf(OnePieceWorldOptionsScreen.class, screen);
        // Read before editing, so the later check can show that 5 was not already the count.
        int islands = ((OnePieceChunkGenerator) options.getSettings().func_236225_f_()).worldOptions().minorIslandCount();

        // minor_island_count is the fourth option under the map heading; out of range keeps Done off.
        type(screen, 200, "500");
        // Done sits at 300,460; while an entry is out of range, the click returns the same options
        // screen.
        assertSame(screen, click(300, 460));
        // Two erasing key presses turn "500" into "5", which is in range, so Done now returns to
        // the create screen.
        screen.func_231046_a_(259, 0, 0);
        screen.func_231046_a_(259, 0, 0);
        assertSame(create, click(300, 460));
        OnePieceChunkGenerator chosen = (OnePieceChunkGenerator) options.getSettings().func_236225_f_();
        assertEquals(5, chosen.worldOptions().minorIslandCount());
        assertTrue(islands != 5);
        // Cancel leaves the settings as they are.
        click(300, 125);
        assertInstanceOf(OnePieceWorldOptionsScreen.class, game.client.field_71462_r);
        // Cancel at 500,460 returns to the create screen without touching the settings.
        assertSame(create, click(500, 460));
        // assertSame shows the generator object itself was not replaced.
        assertSame(chosen, options.getSettings().func_236225_f_());
        game.client.func_147108_a(null);

        // NewWorldSettingsMixin: a world created from older (vertical version 1) options gets version 2.
        DimensionGeneratorSettings current = options.getSettings();
        // Rebuilds the settings around the same generator, with its options copied at vertical
        // version 1.
        options.func_239043_a_(new DimensionGeneratorSettings(current.func_236221_b_(), current.func_236222_c_(), current.func_236223_d_(),
                DimensionGeneratorSettings.func_242749_a(options.func_239055_b_().func_243612_b(Registry.field_239698_ad_), current.func_236224_e_(),
                        chosen.withOptions(chosen.worldOptions().toBuilder().verticalVersion(1).build()))));
        // makeSettings hands back version 2 while getSettings still holds 1, so the raise happens
        // only when settings are made.
        assertEquals(2, ((OnePieceChunkGenerator) options.makeSettings(false).func_236225_f_()).worldOptions().verticalVersion());
        assertEquals(1, ((OnePieceChunkGenerator) options.getSettings().func_236225_f_()).worldOptions().verticalVersion());
    }

    @Test
    void worldSizesMustFitBeforeDoneAndPresetsSetTheLayout() {
        ForgeWorldType type = ForgeRegistries.WORLD_TYPES.getValue(new ResourceLocation("opwllegacy", "one_piece"));
        WorldOptionsScreen options = new WorldOptionsScreen(new DynamicRegistries(), type, 7L, "");
        CreateWorldScreen create = new CreateWorldScreen(null, options);
        game.client.func_147108_a(create);
        Screen screen = click(300, 125);
        // A height above the width keeps Done off; widening the world makes it fit.
        type(screen, 140, "192000");
        assertSame(screen, click(300, 460));
        type(screen, 110, "256000");
        assertSame(create, click(300, 460));
        WorldOptions chosen = ((OnePieceChunkGenerator) options.getSettings().func_236225_f_()).worldOptions();
        assertEquals(128_000, chosen.worldRadius());
        assertEquals(96_000, chosen.worldHalfHeight());

        // The preset button moves from Custom to Recommended to Historical: the historical layout.
        screen = click(300, 125);
        // The preset button is at 300,50; two clicks from Custom reach Historical.
        click(300, 50);
        click(300, 50);
        assertSame(create, click(300, 460));
        chosen = ((OnePieceChunkGenerator) options.getSettings().func_236225_f_()).worldOptions();
        WorldOptions historical = WorldOptions.legacyDefaults();
        // Only these four layout fields are compared with WorldOptions.legacyDefaults, packed into
        // lists so one assertion covers them all.
        assertEquals(List.of(historical.layoutVersion(), historical.worldRadius(), historical.worldHalfHeight(), historical.worldCornerRadius()),
                List.of(chosen.layoutVersion(), chosen.worldRadius(), chosen.worldHalfHeight(), chosen.worldCornerRadius()));
        game.client.func_147108_a(null);
    }

    /** Replaces the text of the edit box in the option row at that height. */
    private static void type(Screen screen, int y, String text) {
        // Clicks the edit box at x 600 to focus it, erases up to 24 characters, then types the new
        // text one character at a time.
        click(600, y);
        for (int i = 0; i < 24; i++) screen.func_231046_a_(259, 0, 0);
        for (char c : text.toCharArray()) screen.charTyped(c, 0);
    }
}
