/*
 * Drives one booted default world through the mod's player and world rules, sharing a single
 * server and player across all tests. The @Order values matter because later tests build on
 * earlier state: the grace saved at first login, the relog, the deaths and respawns, and hazards
 * switched back on. The last test stops the server. Three helpers support the checks: player()
 * looks the player up afresh on each call, place() resets position and motion before a check, and
 * tickTo() runs to the handlers' next check tick and returns the messages sent meanwhile.
 */
package br.com.zalrerix.opwllegacy.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.worldgen.DimensionGatewayLayout;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;
import br.com.zalrerix.opwllegacy.worldgen.LegacyStructurePlacer;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import launcher.Launcher;

import net.minecraft.entity.item.BoatEntity;
import net.minecraft.entity.item.ExperienceOrbEntity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.potion.Effects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.Direction;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.GameRules;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Player events, starter grace, regional hazards and the dimension gateways in a default One Piece world. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LegacyEventsTest {
    /**
     * Created once in boot() and shared by every test; test 9 stops it, so it must run last.
     */
    private static Launcher.Game game;
    private static ServerWorld overworld;

    @BeforeAll
    static void boot() throws Exception {
        game = Launcher.boot(Launcher.Options.defaults().withWorld(Files.createTempDirectory("opwl-events")));
        overworld = game.server.func_241755_D_();
    }

    /**
     * Looks the player up through the server on each call instead of caching it, because the relog
     * in test 1 and the respawns in test 6 replace the entity.
     */
    private static ServerPlayerEntity player() {
        return game.server.func_184103_al().func_177451_a(game.player.func_110124_au());
    }

    /** Ticks until the player's own counter is a multiple of n (the handlers' check interval); the messages it got. */
    private static List<String> tickTo(int n) {
        int before = player().messages.size();
        // The do-while always ticks at least once, so a counter already on a multiple still waits
        // a full interval: starting at 40 with n = 20, it stops at 60, not 40.
        do game.tick(1); while (player().field_70173_aa % n != 0);
        // Copies the slice so that messages arriving later do not change the list the caller is
        // asserting on.
        return List.copyOf(player().messages.subList(before, player().messages.size()));
    }

    /**
     * Leaves the player at the spot with zero motion and field_70133_I cleared, so a later check
     * of either shows only what the handlers did in the following ticks.
     */
    private static void place(double x, double y, double z, boolean onGround) {
        player().func_70107_b(x, y, z);
        player().func_213293_j(0, 0, 0);
        player().field_70133_I = false;
        player().func_230245_c_(onGround);
    }

    @Test
    @Order(1)
    void startSetsBorderAndSpawnAndLoginWelcomesOnceWithGrace() {
        IslandDefinition dawn = IslandCatalog.byId("starter_east_blue").get();
        BlockPos spawn = overworld.func_241135_u_();
        assertEquals(250, spawn.func_177956_o());
        assertTrue(dawn.contains(spawn.func_177958_n(), spawn.func_177952_p()), "spawn on the starter island " + spawn);
        assertEquals(128_000.0, overworld.func_175723_af().size());
        assertEquals(0.0, overworld.func_175723_af().centerX());
        GameRules rules = overworld.func_82736_K();
        assertTrue(rules.func_223586_b(GameRules.field_223600_c) && rules.func_223586_b(GameRules.field_223601_d), "keep inventory and mob spawning on");
        // Switches the rule off and puts the first setTimes value at 1199, so one tick reaches
        // 1200, the re-apply interval, and the rule is back on.
        rules.func_223585_a(GameRules.field_223600_c).func_223570_a(false, game.server);
        overworld.setTimes(1199, overworld.func_72820_D());
        game.tick(1);
        assertTrue(rules.func_223586_b(GameRules.field_223600_c), "re-applied every 1200 ticks");
        // The welcome and the arrival come some ticks after login, so this waits up to 200 ticks
        // for the persisted log-pose flag.
        for (int i = 0; i < 200 && !player().getPersistentData().func_74775_l("PlayerPersisted").func_74767_n("opwllegacyReceivedLogPose"); i++) {
            game.tick(1);
        }
        assertTrue(player().messages.contains("Welcome to the One Piece world. Your Log Pose points to the next island."), player().messages.toString());
        assertTrue(player().getPersistentData().func_74762_e("opwllegacySpawnGraceTicks") > 2000);
        assertTrue(dawn.contains((int) player().func_226277_ct_(), (int) player().func_226281_cx_()), "arrived on the starter island");
        // After a relog the persisted flag is already set, so 40 ticks bring no new Welcome
        // message.
        game.server.func_184103_al().logout(player());
        ServerPlayerEntity again = game.server.login("Player");
        game.tick(40);
        assertTrue(again.messages.stream().noneMatch(m -> m.startsWith("Welcome")), "welcomed only once");
    }

    @Test
    @Order(2)
    void loginGraceCancelsFallDamageUntilLanding() {
        // The grace granted at the first login is still running (saved with the player across the relog).
        assertTrue(player().getPersistentData().func_74762_e("opwllegacySpawnGraceTicks") > 0);
        // Puts the player in the air at y 200 so they fall during the ticks below while grace is
        // still counting.
        place(20_000.5, 200, 20_000.5, false);
        float health = player().func_110143_aJ();
        // During grace, fall damage is refused and a posted fall event reports cancelled (post
        // returns true); damage from field_76376_m still lands and lowers health by exactly 1.
        assertFalse(player().func_70097_a(DamageSource.field_76379_h, 5F), "fall damage during grace");
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingFallEvent(player(), 30F)));
        assertTrue(player().func_70097_a(DamageSource.field_76376_m, 1F), "other damage still hurts");
        assertEquals(health - 1F, player().func_110143_aJ());
        game.tick(30);
        int left = player().getPersistentData().func_74762_e("opwllegacySpawnGraceTicks");
        // After 30 airborne ticks the counter is still positive but has dropped, so it runs down
        // in the air and not only on the ground.
        assertTrue(left > 0 && left < 2380, "counts down in the air: " + left);
        // The wait for landing is bounded at 200 ticks. Unchanged health after a fall from y 200
        // shows that grace covers the landing itself, and the key is removed on that landing.
        for (int i = 0; i < 200 && !player().func_233570_aj_(); i++) game.tick(1);
        assertEquals(health - 1F, player().func_110143_aJ(), "the landing after a long fall does not hurt");
        assertFalse(player().getPersistentData().func_74764_b("opwllegacySpawnGraceTicks"), "ends on landing");
        // Once grace has ended, a fall event is no longer cancelled and fall damage applies again.
        assertFalse(MinecraftForge.EVENT_BUS.post(new LivingFallEvent(player(), 30F)));
        assertTrue(player().func_70097_a(DamageSource.field_76379_h, 1F));
    }

    @Test
    @Order(3)
    void calmBeltSlowsDrownsBreaksBoatsAndDragsFliers() {
        place(20_000.5, 62, 5_000.5, false);
        assertTrue(player().func_203005_aq(), "in the sea");
        float health = player().func_110143_aJ();
        // One 20-tick check in the water applies field_76421_d and 3 points of damage.
        tickTo(20);
        assertTrue(player().func_70644_a(Effects.field_76421_d));
        assertEquals(health - 3F, player().func_110143_aJ());
        // Restores health to 20 so the hazards-off swim below can compare against a known value.
        player().func_70606_j(20F);

        place(20_000.5, 120, 5_000.5, false);
        // An upward motion of 0.5 for a flier is left at exactly 0.2 after one check.
        player().func_213293_j(0, 0.5, 0);
        tickTo(20);
        assertEquals(0.2, player().func_213322_ci().field_72448_b, 1e-9);
        assertTrue(player().field_70133_I, "the slowdown is sent to the client");

        BoatEntity boat = new BoatEntity(overworld, 20_000.5, 63, 5_000.5);
        overworld.func_217376_c(boat);
        assertTrue(player().func_184205_a(boat, true));
        // With the player riding, the first check sends one message and cuts horizontal motion
        // from 1 to 0.35. The boat survives the second check and breaks on the third, after 60
        // ticks of exposure, leaving the player dismounted.
        boat.func_213293_j(1, 0, 1);
        List<String> first = tickTo(20);
        assertEquals(List.of("The Calm Belt holds your boat: no wind, and Sea Kings below."), first);
        assertEquals(0.35, boat.func_213322_ci().field_72450_a, 1e-9);
        tickTo(20);
        assertTrue(boat.func_70089_S());
        tickTo(20);
        assertFalse(boat.func_70089_S(), "a boat breaks after 60 exposure");
        assertFalse(player().func_184218_aH());

        // With hazards off, the same swim costs no health; hazards are switched back on so that
        // later tests run with them active.
        assertEquals(List.of("hazards = false"), game.run("/island settings hazards false"));
        place(20_000.5, 62, 5_000.5, false);
        tickTo(20);
        assertEquals(20F, player().func_110143_aJ(), "hazards off: swimming is safe");
        game.run("/island settings hazards true");
    }

    @Test
    @Order(4)
    void redLinePushesBackWeakClimbersWarningAtMostEvery100Ticks() {
        // Standing on the ground for 100 ticks first lets the 100-tick warning cooldown lapse, so
        // the next check may warn.
        place(20_000.5, 70, 20_000.5, true);
        game.tick(100);
        place(500.5, 200, 20_000.5, false);
        assertEquals(List.of("The Red Line pushes you back: you need more Doriki to climb it."), tickTo(20));
        // The first check sets vertical motion to 0.55 with a positive x push and warns. The
        // second check, 20 ticks later, is silent under the cooldown and leaves vertical motion at
        // 1.1.
        assertEquals(0.55, player().func_213322_ci().field_72448_b, 1e-9);
        assertTrue(player().field_70133_I, "the push is sent to the client");
        assertTrue(player().func_213322_ci().field_72450_a > 0, "pushed away from the centre");
        assertEquals(List.of(), tickTo(20));
        assertEquals(1.1, player().func_213322_ci().field_72448_b, 1e-9);
        // On the ground at y 70 the push does not apply, so vertical motion stays 0.
        place(500.5, 70, 20_000.5, true);
        tickTo(20);
        assertEquals(0.0, player().func_213322_ci().field_72448_b, "below the climb threshold");
    }

    @Test
    @Order(5)
    void worldEdgeWrapsToTheOtherSide() {
        // Walking off near x 63990, the player reappears at x -63944 on the far side, with z
        // unchanged.
        place(63_990, 100, 20_000, true);
        for (int i = 0; i < 100 && player().func_226277_ct_() > 0; i++) game.tick(1);
        assertEquals(-63_944.0, player().func_226277_ct_(), 0.01);
        assertEquals(20_000.0, player().func_226281_cx_(), 0.01);

        place(63_990.5, 100, 31_990.5, true);
        for (int i = 0; i < 100 && player().func_226277_ct_() > 0; i++) game.tick(1);
        // Near the corner the landing point is not just the negated x: pulled = 56000 + 7974 / √2
        // ≈ 61638.4, so the player lands near (-61638.4, -29638.4).
        double pulled = (63_976 - 7_976) + 7_974 / Math.sqrt(2);
        assertEquals(-pulled, player().func_226277_ct_(), 0.01);
        assertEquals(-(31_976 - 7_976) - 7_974 / Math.sqrt(2), player().func_226281_cx_(), 0.01);
    }

    @Test
    @Order(6)
    void riskAreaAnnouncesAndDropsAllButOneLogPoseOnDeath() {
        place(-20_000.5, 70, 1000.5, true);
        assertEquals(List.of("You entered dangerous waters."), tickTo(20));
        ServerPlayerEntity dying = player();
        ItemStack pose = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("opwllegacy", "log_pose")));
        // Clears the inventory, then gives two log poses, a sword and a field_71068_ca of 10
        // before a lethal hit of 1000.
        dying.field_71071_by.func_70436_m();
        dying.field_71071_by.func_70441_a(pose.func_77946_l());
        dying.field_71071_by.func_70441_a(pose.func_77946_l());
        dying.field_71071_by.func_70441_a(new ItemStack(Items.field_151040_l));
        dying.field_71068_ca = 10;
        dying.func_70097_a(DamageSource.field_76376_m, 1000F);
        assertFalse(dying.func_70089_S());
        // Right after death the sword lies in the world as one item entity, and experience orbs
        // are present.
        long swords = overworld.entities().stream().filter(e -> e instanceof ItemEntity
                && ((ItemEntity) e).func_92059_d().func_77973_b() == Items.field_151040_l).count();
        assertEquals(1, swords, "the sword drops");
        assertTrue(overworld.entities().stream().anyMatch(e -> e instanceof ExperienceOrbEntity));
        // One tick is enough for the respawn; the new player is a different entity from the one
        // that died.
        game.tick(1);
        ServerPlayerEntity respawned = player();
        assertTrue(respawned != dying);
        // Every non-empty slot must hold a log pose and exactly one is found, so the second pose
        // was not kept and nor was the sword.
        int poses = 0;
        for (int i = 0; i < respawned.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = respawned.field_71071_by.func_70301_a(i);
            if (!stack.func_190926_b()) {
                assertEquals(pose.func_77973_b(), stack.func_77973_b());
                poses++;
            }
        }
        assertEquals(1, poses, "one log pose kept");
        assertEquals(0, respawned.field_71068_ca);
        // The respawn point at y 250 grants fall grace again.
        assertTrue(respawned.getPersistentData().func_74762_e("opwllegacySpawnGraceTicks") > 0, "a respawn from y 250 gets grace");
        place(-20_000.5, 70, 1000.5, true);
        respawned.field_71071_by.func_70441_a(new ItemStack(Items.field_151040_l));
        respawned.func_70097_a(DamageSource.field_76376_m, 1000F);
        // The second death also drops its sword, bringing the world's sword item count to 2.
        assertEquals(2, overworld.entities().stream().filter(e -> e instanceof ItemEntity
                && ((ItemEntity) e).func_92059_d().func_77973_b() == Items.field_151040_l).count(), "the next death drops too");
        game.tick(1);
        // Filtering for messages about the waters leaves only the leave notice, showing that the
        // respawn took the player out of the area.
        assertEquals(List.of("You left the dangerous waters."), tickTo(20).stream().filter(m -> m.contains("waters")).collect(Collectors.toList()));
    }

    @Test
    @Order(7)
    void gatewaysOnlyFromTheirIslandsAndPortalsOnlyInImpelDown() {
        // Permission level 0 subjects the player to the gates; level 4 at the end shows that
        // operators bypass them.
        player().setPermissionLevel(0);
        place(20_000.5, 70, 20_000.5, true);
        // Off any gateway island, travel is refused with the island message.
        assertFalse(ForgeHooks.onTravelToDimension(player(), World.field_234919_h_));
        assertTrue(player().messages.get(player().messages.size() - 1).startsWith("The gate to the Nether opens only"));
        IslandDefinition impel = DimensionGatewayLayout.netherIsland().get();
        place(impel.centerX() + 0.5, 70, impel.centerZ() + 0.5, true);
        // On the Nether's own island the island rule passes and the 50000 Doriki requirement
        // refuses instead, while the End is still refused there as the wrong island.
        assertFalse(ForgeHooks.onTravelToDimension(player(), World.field_234919_h_));
        assertEquals("You need 50000 Doriki to pass this gate.", player().messages.get(player().messages.size() - 1));
        assertFalse(ForgeHooks.onTravelToDimension(player(), World.field_234920_i_));
        assertTrue(player().messages.get(player().messages.size() - 1).startsWith("The gate to the End opens only"));
        IslandDefinition end = DimensionGatewayLayout.endIsland().get();
        place(end.centerX() + 0.5, 80, end.centerZ() + 0.5, true);
        assertFalse(ForgeHooks.onTravelToDimension(player(), World.field_234920_i_));
        assertEquals("You need 100000 Doriki to pass this gate.", player().messages.get(player().messages.size() - 1));
        // A portal spawn event is cancelled (post returns true) away from the Nether island and
        // allowed on it.
        assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.PortalSpawnEvent(overworld, new BlockPos(20_000, 70, 20_000), null)));
        assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.PortalSpawnEvent(overworld, new BlockPos(impel.centerX(), 70, impel.centerZ()), null)));
        player().setPermissionLevel(4);
        assertTrue(ForgeHooks.onTravelToDimension(player(), World.field_234919_h_), "operators pass");

        place(20_000.5, 70, 20_000.5, true);
        // Posting a change from the End to the overworld moves the player to the End gateway
        // island within 100 ticks, with the Laugh Tale message.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player(), World.field_234920_i_, World.field_234918_g_));
        for (int i = 0; i < 100 && !end.contains((int) player().func_226277_ct_(), (int) player().func_226281_cx_()); i++) game.tick(1);
        assertTrue(end.contains((int) player().func_226277_ct_(), (int) player().func_226281_cx_()), "returned to the End gateway island");
        assertEquals("Returned to Laugh Tale.", player().messages.get(player().messages.size() - 1));
    }

    @Test
    @Order(8)
    void netherReturnLandsOnImpelDown() {
        IslandDefinition impel = DimensionGatewayLayout.netherIsland().get();
        place(20_000.5, 70, 20_000.5, true);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player(), World.field_234919_h_, World.field_234918_g_));
        for (int i = 0; i < 100 && !impel.contains((int) player().func_226277_ct_(), (int) player().func_226281_cx_()); i++) game.tick(1);
        assertEquals("Returned to Impel Down.", player().messages.get(player().messages.size() - 1));
        BlockPos feet = player().func_233580_cy_();
        // The return lands exactly at the dock anchor offset by (5, 1, 0), and the block below the
        // feet offers a solid upward face.
        assertEquals(LegacyStructurePlacer.importedNetherDockAnchor().func_177982_a(5, 1, 0), feet, "on Impel Down's dock");
        assertTrue(overworld.func_180495_p(feet.func_177977_b()).func_224755_d(overworld, feet.func_177977_b(), Direction.UP), "on land " + feet);
    }

    @Test
    @Order(9)
    void fallingBelowTheWorldPagesDownAndStopResetsTheOptions() {
        place(20_000.5, -1, 20_000.5, false);
        // Starting at y -1, the player leaves the overworld within 100 ticks for
        // LayerWorlds.DEEP_UPPER.
        for (int i = 0; i < 100 && player().func_71121_q() == overworld; i++) game.tick(1);
        assertEquals(LayerWorlds.DEEP_UPPER, player().func_71121_q().func_234923_W_(), "falling below y 0 pages down");
        // The running world reports layout version 3; once the server is stopped, active() falls
        // back to version 1.
        assertEquals(3, WorldOptions.active().layoutVersion());
        game.stop();
        assertEquals(1, WorldOptions.active().layoutVersion(), "a stopped server leaves the inactive defaults");
    }
}
