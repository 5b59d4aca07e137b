/*
 * Checks, in one default One Piece world booted once, how encounters spawn and what loot they and
 * chests give. Patrol and Sea King tests place the player, advance world time and tick until
 * tagged mobs appear, then check their kind, distance, stats and expiry. Drop and spawn-cap tests
 * post Forge events directly with seeded randoms and crowds of added mobs. Loot tests read chest
 * tables from the server and roll a pool with fixed nextFloat draws at chosen coordinates. The
 * last test checks that an imported chest was given its manifest table and that loading its chunk
 * again does not change it.
 */
package br.com.zalrerix.opwllegacy.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeData;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.WorldMapLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.loot.ILootSerializer;
import net.minecraft.loot.LootConditionType;
import net.minecraft.loot.LootContext;
import net.minecraft.loot.LootEntry;
import net.minecraft.loot.LootParameters;
import net.minecraft.loot.LootPool;
import net.minecraft.loot.LootTable;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.LockableLootTileEntity;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.gen.Heightmap;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingSpawnEvent;
import net.minecraftforge.event.world.ChunkEvent;
import net.minecraftforge.eventbus.api.Event;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Patrols, mob balance, chest loot pools, kill drops and the imported chest migration in a default One Piece world. */
class EncounterAndLootTest {
    /**
     * Shared by all tests; tests that add mobs or move the player change what the others see.
     */
    private static Launcher.Game game;
    private static ServerWorld overworld;

    @BeforeAll
    static void boot() throws Exception {
        game = Launcher.boot(Launcher.Options.defaults().withWorld(Files.createTempDirectory("opwl-loot")));
        // Cached once in boot and used for entity scans, chunk loading and loot contexts.
        overworld = game.server.func_241755_D_();
    }

    private static ServerPlayerEntity player() {
        // Looks the player up again through the server by the game player's UUID rather than using
        // game.player directly.
        return game.server.func_184103_al().func_177451_a(game.player.func_110124_au());
    }

    /**
     * Collects mobs whose opwllegacyEncounter tag equals kind. Every test scans the whole
     * overworld, so mobs left behind by one test are seen by the next.
     */
    private static List<MobEntity> tagged(String kind) {
        return overworld.entities().stream().filter(e -> e instanceof MobEntity
                && kind.equals(e.getPersistentData().func_74779_i("opwllegacyEncounter"))).map(e -> (MobEntity) e).collect(Collectors.toList());
    }

    /** Loads the chunks within 48 blocks, as a player's view distance keeps them in a real game. */
    private static void loadAround(int x, int z) {
        // x >> 4 is the chunk coordinate, and ±3 chunks gives a 7 by 7 area. For example, x = 100
        // is chunk 6, so chunks 3 to 9 load.
        for (int cx = (x >> 4) - 3; cx <= (x >> 4) + 3; cx++) {
            for (int cz = (z >> 4) - 3; cz <= (z >> 4) + 3; cz++) overworld.func_212866_a_(cx, cz);
        }
    }

    @Test
    void patrolsSpawnNearPlayersOnLandAndExpire() {
        // Island positions come from the world seed; get throws if minor_7 is not in the catalog.
        IslandDefinition island = IslandCatalog.byId(overworld.func_72905_C(), "minor_7").get();
        int x = island.centerX(), z = island.centerZ();
        loadAround(x, z);
        ServerPlayerEntity player = player();
        player.func_70107_b(x + 0.5, overworld.func_201676_a(Heightmap.Type.MOTION_BLOCKING, x, z), z + 0.5);
        player.func_230245_c_(true); // standing on the island (the stand-in has no gravity)
        // A fixed seed makes the rolls drawn from this random repeat from run to run.
        player.func_70681_au().setSeed(7L);
        // Up to 40 tries; each one moves world time 2000 ticks ahead and then runs 20 ticks so
        // spawn checks can fire.
        for (int attempt = 0; attempt < 40 && tagged("patrol").isEmpty(); attempt++) {
            overworld.setTimes(overworld.func_82737_E() + 2000, 1000);
            game.tick(20);
        }
        List<MobEntity> patrol = tagged("patrol");
        assertTrue(patrol.size() >= 2 && patrol.size() <= 3, "group of 2-3: " + patrol.size());
        for (MobEntity mob : patrol) {
            double distance = Math.hypot(mob.func_226277_ct_() - player.func_226277_ct_(), mob.func_226281_cx_() - player.func_226281_cx_());
            // The bounds allow one block of slack on each side of the 24 to 48 range.
            assertTrue(distance >= 23 && distance <= 49, "24..48 blocks away: " + distance);
            String faction = mob.getPersistentData().func_74779_i("opwllegacyFaction");
            // The faction tag decides the entity type; any faction other than pirate must be the
            // second type.
            assertEquals("pirate".equals(faction) ? EntityType.field_200725_aD : EntityType.field_220350_aJ, mob.func_200600_R());
            assertEquals(24.0F, mob.func_110138_aP());
            assertEquals(24.0F, mob.func_110143_aJ());
            assertEquals("pirate".equals(faction) ? Items.field_151040_l : Items.field_222114_py, mob.func_184614_ca().func_77973_b());
            assertEquals("pirate".equals(faction) ? "Pirate Patrol" : "Marine Patrol", mob.save(new CompoundNBT()).func_74779_i("CustomName"));
        }
        // Moves time 12000 ticks past the spawn checks, and the 201 ticks give the server time to
        // remove the expired mobs.
        overworld.setTimes(overworld.func_82737_E() + 12_000, 1000);
        game.tick(201);
        for (MobEntity mob : patrol) assertFalse(mob.func_70089_S(), "patrols expire after 12000 ticks");
    }

    @Test
    void seaKingsRiseNearSwimmersInTheCalmBelt() {
        // Chosen as a sea point in the Calm Belt, where the test expects a Sea King and no
        // patrols.
        int x = 20_000, z = 5_000;
        loadAround(x, z);
        ServerPlayerEntity player = player();
        // Placed at y 62 and not on the ground, so the player counts as swimming rather than
        // standing on land.
        player.func_70107_b(x + 0.5, 62, z + 0.5);
        player.func_230245_c_(false);
        player.func_70681_au().setSeed(11L);
        for (int attempt = 0; attempt < 40 && tagged("sea_king").isEmpty(); attempt++) {
            overworld.setTimes(overworld.func_82737_E() + 2300, 1000);
            game.tick(20);
            player().func_70606_j(20F);
        }
        List<MobEntity> kings = tagged("sea_king");
        assertEquals(1, kings.size());
        MobEntity king = kings.get(0);
        assertEquals(EntityType.field_200800_n, king.func_200600_R());
        assertEquals("Sea King", king.save(new CompoundNBT()).func_74779_i("CustomName"));
        // The king must rise between y 54 and 59, below the swimmer at y 62.
        assertTrue(king.func_226278_cu_() >= 54 && king.func_226278_cu_() <= 59);
        assertTrue(tagged("patrol").isEmpty(), "no patrols in the Calm Belt");
        king.func_70106_y();
    }

    @Test
    void killDropsOnlyForTaggedOrNativeMobsKilledByPlayers() {
        MobEntity encounter = EntityType.field_200725_aD.func_200721_a(overworld);
        encounter.func_70107_b(-20_000.5, 70, 100.5);
        encounter.getPersistentData().func_74778_a("opwllegacyEncounter", "patrol");
        DamageSource byPlayer = new DamageSource("player", player());
        long seed = 0;
        while (new Random(seed).nextDouble() >= 0.05) seed++;
        encounter.func_70681_au().setSeed(seed);
        List<ItemEntity> drops = new ArrayList<>();
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(encounter, byPlayer, drops, 0, true));
        assertEquals(1, drops.size(), "western Grand Line doubles the 2.5% drop chance");
        assertTrue(EquipmentLootCatalog.items().contains(drops.get(0).func_92059_d().func_77973_b()));
        // The drop appears at y 70.5, half a block above the mob at y 70.
        assertEquals(70.5, drops.get(0).func_226278_cu_());

        encounter.func_70107_b(20_000.5, 70, 40_000.5);
        encounter.func_70681_au().setSeed(seed);
        drops.clear();
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(encounter, byPlayer, drops, 0, true));
        // With the same seed, the first draw is below 0.05 but may also be below 0.025. The
        // assertion runs only when it is not, because in that case the plain 2.5% roll must fail.
        if (new Random(seed).nextDouble() >= 0.025) assertTrue(drops.isEmpty(), "outside the Grand Line the chance is 2.5%");

        // An untagged mob killed by a player in the same spot with the same seed must drop
        // nothing.
        MobEntity pig = EntityType.field_200784_X.func_200721_a(overworld);
        pig.func_70107_b(-20_000.5, 70, 100.5);
        pig.func_70681_au().setSeed(seed);
        drops.clear();
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(pig, byPlayer, drops, 0, true));
        assertTrue(drops.isEmpty(), "untagged vanilla mob");
        encounter.func_70107_b(-20_000.5, 70, 100.5);
        encounter.func_70681_au().setSeed(seed);
        // Reuses the tagged mob and the passing seed, but the damage source is not a player and
        // the last event flag is false.
        MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(encounter, DamageSource.field_76376_m, drops, 0, false));
        assertTrue(drops.isEmpty(), "not killed by a player");
    }

    @Test
    void mobBalanceCapsCrowdsButNotNamedOrAquaticSpawns() {
        // A spot far from the other tests, so only the mobs added here are near it.
        BlockPos at = new BlockPos(30_000, 70, 40_000);
        // Twelve mobs of one type are enough to deny a natural spawn of that type but not one of
        // another type.
        for (int i = 0; i < 12; i++) {
            MobEntity pig = EntityType.field_200784_X.func_200721_a(overworld);
            pig.func_70107_b(at.func_177958_n() + i, 70, at.func_177952_p());
            overworld.func_217376_c(pig);
        }
        assertEquals(Event.Result.DENY, check(EntityType.field_200784_X, SpawnReason.NATURAL, false));
        assertEquals(Event.Result.DEFAULT, check(EntityType.field_200784_X, SpawnReason.SPAWNER, false));
        assertEquals(Event.Result.DEFAULT, check(EntityType.field_200784_X, SpawnReason.NATURAL, true));
        assertEquals(Event.Result.DEFAULT, check(EntityType.field_200725_aD, SpawnReason.NATURAL, false));
        // Together with the 12 mobs above this makes 80, enough to deny even a spawn of another
        // type.
        for (int i = 0; i < 68; i++) {
            MobEntity zombie = EntityType.field_200725_aD.func_200721_a(overworld);
            zombie.func_70107_b(at.func_177958_n() - i, 70, at.func_177952_p() + 5);
            overworld.func_217376_c(zombie);
        }
        assertEquals(Event.Result.DENY, check(EntityType.field_200725_aD, SpawnReason.CHUNK_GENERATION, false), "80 managed mobs");
        assertEquals(Event.Result.DEFAULT, check(EntityType.field_200761_A, SpawnReason.NATURAL, false), "aquatic mobs are counted apart");
        // Removes every mob at z of 40000 or more, which includes all the mobs this test added, so
        // later scans do not count them.
        overworld.entities().stream().filter(e -> e instanceof MobEntity && e.func_226281_cx_() >= 40_000).forEach(e -> e.func_70106_y());
    }

    /**
     * Builds a mob at the crowded spot and posts a CheckSpawn event. DEFAULT means the handler
     * left the decision to the game, and DENY means it blocked the spawn.
     */
    private static Event.Result check(EntityType<? extends MobEntity> type, SpawnReason reason, boolean named) {
        MobEntity mob = type.func_200721_a(overworld);
        if (named) mob.func_200203_b(new net.minecraft.util.text.StringTextComponent("Babe"));
        LivingSpawnEvent.CheckSpawn event = new LivingSpawnEvent.CheckSpawn(mob, overworld, 30_000.5, 70, 40_000.5, reason);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult();
    }

    @Test
    void chestTablesGainRegionalPools() {
        LootTable dungeon = game.server.func_200249_aQ().func_186521_a(new ResourceLocation("minecraft", "chests/simple_dungeon"));
        // The wooden box pool is added only when its item exists; with no such pool, getPool
        // returns null.
        assertNull(dungeon.getPool("opwllegacy:wooden_box"), "no box without its item");
        LootPool equipment = dungeon.getPool("opwllegacy:equipment");
        assertEquals(EquipmentLootCatalog.items().size(), equipment.getEntries().size());
        LootPool supplies = dungeon.getPool("opwllegacy:supplies");
        // The supplies pool has three entries with these weights, in this order.
        assertEquals(List.of(55, 35, 18), supplies.getEntries().stream().map(LootEntry::getWeight).collect(Collectors.toList()));
        LootTable nether = game.server.func_200249_aQ().func_186521_a(new ResourceLocation("minecraft", "chests/nether_bridge"));
        assertNotNull(nether.getPool("opwllegacy:equipment"));
        assertNull(nether.getPool("opwllegacy:supplies"));

        // The supplies chance .22 is doubled west of x=0 in the Grand Line, x1.5 east of it.
        assertEquals(1, roll(supplies, -20_000, 0, 0.43F));
        assertEquals(0, roll(supplies, 20_000, 0, 0.43F));
        assertEquals(1, roll(supplies, 20_000, 0, 0.32F));
        assertEquals(0, roll(supplies, 20_000, 40_000, 0.32F));
        assertEquals(1, roll(supplies, 20_000, 40_000, 0.21F));

        // Registered on common setup; the JSON form clamps the chance and reads a missing one as 0.
        LootConditionType type = Registry.field_239704_ba_.byName(new ResourceLocation("opwllegacy", "regional_loot_chance"));
        @SuppressWarnings("unchecked")
        ILootSerializer<RegionalLootChanceCondition> serializer = (ILootSerializer<RegionalLootChanceCondition>) type.getSerializer();
        // A base_chance of 1.7 reads back as 1.0 when written, as the assertion below shows.
        RegionalLootChanceCondition clamped = serializer.func_230423_a_(JsonParser.parseString("{\"base_chance\":1.7}").getAsJsonObject(), null);
        assertSame(type, clamped.func_230419_b_());
        JsonObject written = new JsonObject();
        serializer.func_230424_a_(written, clamped, null);
        assertEquals(1.0, written.get("base_chance").getAsDouble());
        // A chance of 1.0 passes even with a 0.99 draw where no regional bonus applies.
        assertTrue(clamped.test(context(20_000, 40_000, 0.99F)));
        // A missing base_chance reads as 0, so even a draw of 0.0 in the doubled western region
        // fails.
        assertFalse(serializer.func_230423_a_(new JsonObject(), null).test(context(-20_000, 0, 0.0F)));
    }

    /**
     * Rolls the pool once and returns how many stacks came out; for the supplies pool this is 0 or
     * 1.
     */
    private static int roll(LootPool pool, double x, double z, float draw) {
        List<ItemStack> out = new ArrayList<>();
        pool.generate(context(x, z, draw), out::add);
        return out.size();
    }

    /** A roll at (x, z) whose nextFloat draws are fixed. */
    private static LootContext context(double x, double z, float draw) {
        // Only nextFloat is fixed; every other method of this Random still returns real random
        // values.
        Random fixed = new Random() {
            @Override
            public float nextFloat() { return draw; }
        };
        // Rolls from y 70 at the given x and z, which is the position the regional chance reads.
        return new LootContext(overworld, fixed).with(LootParameters.field_237457_g_, new Vector3d(x, 70, z));
    }

    @Test
    void importedChestsGetTheirManifestTableOnceOnChunkLoad() {
        // The chest's base block position is moved by the alabasta group's chunk offset under the
        // active world options, times 16 blocks per chunk.
        WorldMapLayout.ChunkOffset offset = WorldMapLayout.translationForGroup("alabasta", WorldOptions.active());
        BlockPos pos = new BlockPos(23313 + offset.dxChunks() * 16, 65, 840 + offset.dzChunks() * 16);
        LockableLootTileEntity chest = (LockableLootTileEntity) overworld.func_175625_s(pos);
        // A migration version of 1 marks that this chest has already been migrated.
        assertEquals(1, chest.getTileData().func_74762_e("opwllegacyImportedChestLootVersion"));
        ResourceLocation table = new ResourceLocation("minecraft", "chests/shipwreck_treasure");
        assertEquals(table, chest.getLootTable());
        // Multiplication binds tighter than XOR, so the seed is world seed ^ packed position ^
        // (table hash × constant).
        assertEquals(overworld.func_72905_C() ^ pos.func_218275_a() ^ table.hashCode() * -7046029254386353131L, chest.getLootTableSeed());
        // The record is keyed by dimension and packed position joined with a vertical bar.
        assertTrue(LegacyRuntimeData.get(overworld).section("ImportedChestMigrations").func_74767_n("minecraft:overworld|" + pos.func_218275_a()));
        // A different table is set first, so a second migration would show up as that table being
        // replaced.
        chest.func_189404_a(new ResourceLocation("minecraft", "chests/simple_dungeon"), 1L);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(overworld.func_212866_a_(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4), overworld));
        assertEquals(new ResourceLocation("minecraft", "chests/simple_dungeon"), chest.getLootTable(), "a reloaded chunk is not migrated again");
    }
}
