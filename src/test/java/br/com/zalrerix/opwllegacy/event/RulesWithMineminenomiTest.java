/*
 * Boots one shared world with mineminenomi loaded and checks how the rules defer to it. The End
 * gate asks for Haki mastery once Doriki suffices, and the Red Line warning names Haki. Natural
 * spawns are limited by counts of nearby mobs, dungeon chests gain mineminenomi pools, grunt kills
 * drop its items, and patrols use its grunt types as they are. The tests declare no order, so each
 * one sets up the position and state it needs.
 */
package br.com.zalrerix.opwllegacy.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.worldgen.DimensionGatewayLayout;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;

import br.com.zalrerix.opwllegacy.loot.EquipmentLootCatalog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import launcher.Launcher;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.SpawnReason;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.Items;
import net.minecraft.loot.ItemLootEntry;
import net.minecraft.loot.LootPool;
import net.minecraft.loot.LootTable;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.registries.ForgeRegistries;

import xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsCapability;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** With mineminenomi loaded: haki gates, the native Red Line warning, the shared mob balance and native loot. */
class RulesWithMineminenomiTest {
    private static Launcher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = Launcher.boot(Launcher.Options.defaults().withWorld(Files.createTempDirectory("opwl-mmnm")).loadingMineminenomi());
    }

    @Test
    void nativeHakiGatesAndMobShares() {
        ServerWorld overworld = game.server.func_241755_D_();
        ServerPlayerEntity player = game.player;
        game.tick(100); // the starter arrival finishes
        player.setPermissionLevel(0);
        IslandDefinition end = DimensionGatewayLayout.endIsland().get();
        player.func_70107_b(end.centerX() + 0.5, 80, end.centerZ() + 0.5);
        assertFalse(ForgeHooks.onTravelToDimension(player, World.field_234920_i_));
        assertEquals("You need 100000 Doriki to pass this gate.", player.messages.get(player.messages.size() - 1));
        // Raising Doriki to the required 100000 through the capability changes the refusal into
        // the Haki message.
        EntityStatsCapability.get(player).setDoriki(100_000);
        assertFalse(ForgeHooks.onTravelToDimension(player, World.field_234920_i_));
        assertEquals("Only a master of Busoshoku and Kenbunshoku Haki may pass this gate.", player.messages.get(player.messages.size() - 1));

        player.func_70107_b(500.5, 200, 20_000.5);
        player.func_230245_c_(false);
        int before = player.messages.size();
        // One 20-tick check at the Red Line spot adds exactly the Haki warning, even with 100000
        // Doriki.
        game.tick(20);
        assertEquals(List.of("The Red Line pushes you back: master your Haki to climb it."), player.messages.subList(before, player.messages.size()),
                "doriki alone does not climb the Red Line");

        // Each round asks whether a natural zombie spawn at (30000.5, 70, 40000.5) is allowed,
        // then adds one more zombie nearby. The answer is DEFAULT with 0 to 7 zombies present and
        // DENY once 8 are there.
        for (int i = 0; i < 8; i++) {
            assertEquals(Event.Result.DEFAULT, zombieSpawn(overworld), "fewer than 8 nearby managed mobs: " + i);
            MobEntity zombie = EntityType.field_200725_aD.func_200721_a(overworld);
            zombie.func_70107_b(30_000.5 + i, 70, 40_000.5);
            overworld.func_217376_c(zombie);
        }
        assertEquals(Event.Result.DENY, zombieSpawn(overworld), "from 8 on, vanilla keeps to its .30/.79 share");

        // Dugongs are capped at 10 nearby even where the mineminenomi share would allow more.
        for (int i = 0; i < 40; i++) {
            // Thirty zombies come first (i below 30), then dugongs. At i = 38 there are 9 dugongs
            // nearby and a dugong check returns DEFAULT; at i = 39 there are 10 and it returns
            // DENY.
            MobEntity mob = (MobEntity) (i < 30 ? EntityType.field_200725_aD : mobType("dugong")).func_200721_a(overworld);
            mob.func_70107_b(-30_000.5 + i, 70, 40_000.5);
            overworld.func_217376_c(mob);
            if (i >= 38) {
                LivingSpawnEvent.CheckSpawn check = new LivingSpawnEvent.CheckSpawn((MobEntity) mobType("dugong").func_200721_a(overworld),
                        overworld, -30_000.5, 70, 40_000.5, SpawnReason.NATURAL);
                MinecraftForge.EVENT_BUS.post(check);
                assertEquals(i == 38 ? Event.Result.DEFAULT : Event.Result.DENY, check.getResult(), "dugongs nearby: " + (i - 29));
            }
        }
    }

    @Test
    void nativeLootBoxesSuppliesAndKillDrops() {
        LootTable dungeon = game.server.func_200249_aQ().func_186521_a(new ResourceLocation("minecraft", "chests/simple_dungeon"));
        for (String box : List.of("wooden_box", "iron_box", "golden_box")) {
            // Each box pool holds exactly one entry, the item named after the pool.
            assertEquals(List.of(item(box)), items(dungeon.getPool("opwllegacy:" + box)));
        }
        assertEquals(List.of(item("belly_pouch"), item("cola"), item("wanted_poster_package")), items(dungeon.getPool("opwllegacy:supplies")));
        assertEquals(List.of(item("katana"), item("marine_sword"), item("straw_hat")), items(dungeon.getPool("opwllegacy:equipment")));

        MobEntity grunt = (MobEntity) mobType("pirate_grunt").func_200721_a(game.server.func_241755_D_());
        grunt.func_70107_b(-20_000.5, 70, 100.5);
        long seed = 0;
        // Finds the first seed whose Random yields four doubles in a row below .05. The grunt's
        // random, seeded with it, then passes four 5% rolls taken in that order.
        for (Random draws = new Random(0); ; draws = new Random(++seed)) {
            if (draws.nextDouble() < .05 && draws.nextDouble() < .05 && draws.nextDouble() < .05 && draws.nextDouble() < .05) break;
        }
        grunt.func_70681_au().setSeed(seed);
        List<ItemEntity> drops = new ArrayList<>();
        // A player damage source marks this as a kill by the player. The first three drops come in
        // a fixed order, and the fourth is one piece from EquipmentLootCatalog.
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(grunt, new DamageSource("player", game.player), drops, 0, true));
        List<Item> dropped = drops.stream().map(d -> d.func_92059_d().func_77973_b()).collect(Collectors.toList());
        assertEquals(List.of(Items.field_151058_ca, item("character_creator"), item("bubbly_coral")), dropped.subList(0, 3));
        assertTrue(EquipmentLootCatalog.items().contains(dropped.get(3)), "and one equipment piece");
    }

    @Test
    void patrolsAreMineminenomiGruntsKeepingTheirOwnGear() {
        ServerWorld overworld = game.server.func_241755_D_();
        IslandDefinition island = IslandCatalog.byId(overworld.func_72905_C(), "minor_7").get();
        int x = island.centerX(), z = island.centerZ();
        // Loads the 7 by 7 chunks around the island's centre chunk so that encounters have loaded
        // ground to spawn on.
        for (int cx = (x >> 4) - 3; cx <= (x >> 4) + 3; cx++) {
            for (int cz = (z >> 4) - 3; cz <= (z >> 4) + 3; cz++) overworld.func_212866_a_(cx, cz); // as the view distance would
        }
        ServerPlayerEntity player = game.player;
        player.func_70107_b(x + 0.5, overworld.func_201676_a(Heightmap.Type.MOTION_BLOCKING, x, z), z + 0.5);
        player.func_230245_c_(true);
        // A fixed player seed keeps the encounter rolls the same on every run.
        player.func_70681_au().setSeed(7L);
        List<MobEntity> patrol = new ArrayList<>();
        // Up to 40 attempts, each moving the first setTimes value 2000 ahead, setting the second
        // to 1000 and ticking 20, until a mob tagged patrol appears.
        for (int attempt = 0; attempt < 40 && patrol.isEmpty(); attempt++) {
            overworld.setTimes(overworld.func_82737_E() + 2000, 1000);
            game.tick(20);
            overworld.entities().stream().filter(e -> e instanceof MobEntity && "patrol".equals(e.getPersistentData().func_74779_i("opwllegacyEncounter")))
                    .forEach(e -> patrol.add((MobEntity) e));
        }
        assertFalse(patrol.isEmpty());
        for (MobEntity mob : patrol) {
            String faction = mob.getPersistentData().func_74779_i("opwllegacyFaction");
            // Each patrol mob is the grunt type of its stored faction, keeps its own name, has 20
            // for func_110138_aP and holds nothing from the mod.
            assertEquals(mobType(faction + "_grunt"), mob.func_200600_R(), "east of x=0 no captain");
            assertTrue(mob.getPersistentData().func_74767_n("opwllegacyNativeEncounter"));
            assertFalse(mob.func_145818_k_(), "native mobs keep their own name");
            assertEquals(20F, mob.func_110138_aP());
            assertTrue(mob.func_184614_ca().func_190926_b());
        }
    }

    private static Item item(String name) {
        // Looks the name up in the mineminenomi namespace of the item registry.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("mineminenomi", name));
    }

    private static List<Item> items(LootPool pool) {
        // Casts every entry to ItemLootEntry, so a pool containing any other kind of entry throws
        // ClassCastException.
        return pool.getEntries().stream().map(e -> ((ItemLootEntry) e).getItem()).collect(Collectors.toList());
    }

    private static EntityType<?> mobType(String name) {
        return ForgeRegistries.ENTITIES.getValue(new ResourceLocation("mineminenomi", name));
    }

    private static Event.Result zombieSpawn(ServerWorld overworld) {
        // Builds a fresh zombie that is never added to the world, so the check counts only the
        // zombies already placed near the fixed point.
        MobEntity spawning = EntityType.field_200725_aD.func_200721_a(overworld);
        LivingSpawnEvent.CheckSpawn check = new LivingSpawnEvent.CheckSpawn(spawning, overworld, 30_000.5, 70, 40_000.5, SpawnReason.NATURAL);
        MinecraftForge.EVENT_BUS.post(check);
        return check.getResult();
    }
}
