/*
 * Boots one game with seed 0 and imported islands off, generates the chunks around positions
 * worked out with the same geography helpers and SEED, and checks the blocks placed there. Mobs
 * are matched to their structure through the opwllegacyStructureOrigin value in their persistent
 * data. Only the dock test has an @Order, Integer.MAX_VALUE, which sorts it after every
 * unannotated method because those get JUnit's default order of half that value. It must run last
 * because it stops the shared game and starts its own server on a new default world.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import launcher.Launcher;

import net.minecraft.block.Blocks;
import net.minecraft.entity.Entity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.SignTileEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.registry.WorldGenRegistries;
import net.minecraft.world.World;
import net.minecraft.world.chunk.ChunkStatus;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Generated structures in a new world without imported islands (villages, reverse marine bases, gateways, the Fish-Man plaza), then Impel Down's dock in a default one. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StructuresTest {
    /**
     * The boot and every position helper use the same seed; if they differed, anchors would point
     * at places where nothing was built.
     */
    private static final long SEED = 0L;
    private static Launcher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        game = Launcher.boot(new Launcher.Options("{\"importedIslands\":false}", Files.createTempDirectory("opwl-structures"), SEED, false, null));
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    private static ServerWorld level(String id) {
        return game.server.func_71218_a(RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation(id)));
    }

    /** Generates the chunks within radius blocks of (x, z). */
    private static void generate(ServerWorld world, int x, int z, int radius) {
        // Shifting right by 4 turns a block coordinate into a chunk coordinate, rounding down for
        // negative values. For example, x -5 with radius 16 covers chunks -2 (from -21) through 0
        // (from 11). A radius of 0 loads only the chunk holding the point.
        for (int cx = (x - radius) >> 4; cx <= (x + radius) >> 4; cx++)
            for (int cz = (z - radius) >> 4; cz <= (z + radius) >> 4; cz++)
                world.func_72863_F().getChunk(cx, cz, ChunkStatus.field_222617_m, true);
    }

    /** The mobs that structures spawned from the given id, by their type's id. */
    private static List<String> spawned(ServerWorld world, String origin) {
        // Keeps the entities whose origin value equals the given id and maps each one to its
        // type's id as text. The resulting list follows the order of world.entities().
        return world.entities().stream().filter(e -> origin.equals(e.getPersistentData().func_74779_i("opwllegacyStructureOrigin")))
                .map(Entity::func_200600_R).map(String::valueOf).collect(Collectors.toList());
    }

    @Test
    void islandVillageHoldsItsPartsWithOneVillagerEach() {
        ServerWorld overworld = level("minecraft:overworld");
        // Takes the first surface island that has at least one village whose first anchor's
        // terrain is above height 64. get() throws if no island qualifies.
        IslandDefinition island = IslandCatalog.all().stream().filter(i -> i.layer() == IslandLayer.SURFACE && LegacyStructureGeography.villageCount(i) > 0
                && LegacyStructureGeography.terrainHeight(SEED, LegacyStructureGeography.villageAnchor(SEED, i, 0).func_177958_n(),
                        LegacyStructureGeography.villageAnchor(SEED, i, 0).func_177952_p()) > 64).findFirst().get();
        BlockPos anchor = LegacyStructureGeography.villageAnchor(SEED, island, 0);
        generate(overworld, anchor.func_177958_n(), anchor.func_177952_p(), 16);
        // The expected floor lies one block above the terrain height at the anchor.
        int floor = LegacyStructureGeography.terrainHeight(SEED, anchor.func_177958_n(), anchor.func_177952_p()) + 1;
        // d runs through -3, 0 and 3, so the offsets (-3, floor, 3), (0, floor, 0) and (3, floor,
        // -3) must each be the floor block.
        for (int d = -3; d <= 3; d += 3) {
            assertEquals(Blocks.field_150347_e, overworld.func_180495_p(anchor.func_177982_a(d, floor, -d)).func_177230_c(), "the part's floor");
        }
        // Counts only villagers tagged with the villager origin that stand within one block of the
        // anchor in x and z.
        List<Entity> villagers = overworld.entities().stream().filter(e -> "minecraft:villager".equals(e.getPersistentData().func_74779_i("opwllegacyStructureOrigin"))
                && Math.abs(e.func_226277_ct_() - anchor.func_177958_n()) < 1 && Math.abs(e.func_226281_cx_() - anchor.func_177952_p()) < 1).collect(Collectors.toList());
        assertEquals(1, villagers.size(), "one villager per placed part, not one per chunk it covers");
        // The villager's y, truncated to an int, must be one block above the floor.
        assertEquals(floor + 1, (int) villagers.get(0).func_226278_cu_());
    }

    @Test
    void reverseMarineBaseHoldsItsBaseAndWatchTower() {
        ServerWorld overworld = level("minecraft:overworld");
        // The base is checked at (0, 2180) and the tower 90 blocks further along both axes; radius
        // 0 loads just the chunk around each point.
        int x = 0, z = 2180;
        generate(overworld, x, z, 0);
        generate(overworld, x + 90, z + 90, 0);
        // Heights are capped, at 180 for the base and 220 for the tower, so terrain at 200 puts
        // the base at 180 and the tower at 201.
        int baseY = Math.min(180, LegacyStructureGeography.terrainHeight(SEED, x, z) + 1);
        int towerY = Math.min(220, LegacyStructureGeography.terrainHeight(SEED, x + 90, z + 90) + 1);
        assertEquals(Blocks.field_150347_e, overworld.func_180495_p(new BlockPos(x, baseY, z)).func_177230_c(), "the base (the watchtower template stands in)");
        assertEquals(Blocks.field_150347_e, overworld.func_180495_p(new BlockPos(x + 90, towerY, z + 90)).func_177230_c(), "the watch tower");
    }

    @Test
    void gatewaysHoldTheirVanillaMobs() {
        ServerWorld overworld = level("minecraft:overworld");
        // get() throws if the layout defines no End gateway island.
        IslandDefinition end = DimensionGatewayLayout.endIsland().get();
        IslandDefinition nether = DimensionGatewayLayout.netherIsland().get();
        generate(overworld, end.centerX(), end.centerZ(), 0);
        // Radius 31 matches the cleared radius used in the lava count below.
        generate(overworld, nether.centerX(), nether.centerZ(), 31);
        // The End gateway must have spawned exactly two endermen; the Nether one must have spawned
        // one blaze and one wither skeleton.
        assertEquals(List.of("minecraft:enderman", "minecraft:enderman"), spawned(overworld, "minecraft:enderman"));
        assertEquals(List.of("minecraft:blaze"), spawned(overworld, "minecraft:blaze"));
        assertEquals(List.of("minecraft:wither_skeleton"), spawned(overworld, "minecraft:wither_skeleton"));
        int y = LegacyStructureGeography.terrainHeight(SEED, nether.centerX(), nether.centerZ()) + 1;
        int lava = 0;
        // Scans dx 18 to 29 and dz 13 to 23 at terrain height plus one, keeping only points inside
        // radius 31. For example, (18, 13) gives 493, within 961, while (29, 23) gives 1370 and is
        // skipped.
        for (int dx = 18; dx < 30; dx++)
            for (int dz = 13; dz < 24; dz++)
                if (dx * dx + dz * dz <= 31 * 31 && overworld.func_180495_p(new BlockPos(nether.centerX() + dx, y, nether.centerZ() + dz)).func_177230_c() == Blocks.field_150353_l) lava++;
        assertTrue(lava > 0, "the fortress's corner lava inside its cleared radius stays");
    }

    @Test
    void fishmanPlazaKeepsItsLanternPosts() {
        // The plaza is checked in the deep_lower dimension, not the overworld.
        ServerWorld deep = level("opwllegacy:deep_lower");
        int x = LegacyFishmanStructureLayout.domeCenterX(), z = LegacyFishmanStructureLayout.domeCenterZ();
        generate(deep, x, z, 18);
        // The plaza's level is one block above the floor height the layout computes at the dome
        // centre.
        BlockPos plaza = new BlockPos(x, LegacyFishmanStructureLayout.fishmanFloorHeight(SEED, x, z) + 1, z);
        // Two post positions must hold the post block; an offset between them must be cleared.
        assertEquals(Blocks.field_180398_cJ, deep.func_180495_p(plaza.func_177982_a(8, 1, 0)).func_177230_c());
        assertEquals(Blocks.field_180398_cJ, deep.func_180495_p(plaza.func_177982_a(-8, 1, 8)).func_177230_c());
        assertTrue(deep.func_180495_p(plaza.func_177982_a(4, 1, 0)).func_196958_f(), "the rest of the plaza is cleared");
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void importedImpelDownHoldsItsNetherDock() throws Exception {
        // Stops the shared game before a second server opens a world.
        game.stop();
        // A default world (imported islands on), started as the launcher starts one.
        MinecraftServer server = new MinecraftServer(Files.createTempDirectory("opwl-dock"), SEED, ForgeRegistries.WORLD_TYPES.getValue(Launcher.WORLD_TYPE)
                .createChunkGenerator(WorldGenRegistries.field_243657_i, WorldGenRegistries.field_243658_j, SEED, ""));
        // The world in the new temporary directory is fresh, so start() generates the
        // default-option world here.
        server.start();
        ServerWorld overworld = server.func_241755_D_();
        BlockPos dock = LegacyStructurePlacer.importedNetherDockAnchor();
        // Pins the exact dock anchor, so any change in where the placer puts it fails here first.
        assertEquals(new BlockPos(55766, 65, 5200), dock);
        // Radius 12 covers the offsets up to 12 blocks that the checks below read.
        generate(overworld, dock.func_177958_n(), dock.func_177952_p(), 12);
        assertEquals(Blocks.field_196696_di, overworld.func_180495_p(dock.func_177982_a(5, 0, 0)).func_177230_c(), "the deck");
        assertTrue(overworld.func_180495_p(dock.func_177982_a(5, 1, 0)).func_196958_f(), "air above the deck");
        assertEquals(Blocks.field_150463_bK, overworld.func_180495_p(dock.func_177982_a(12, 1, 5)).func_177230_c(), "the wall rail");
        assertTrue(overworld.func_180495_p(dock.func_177982_a(12, 1, 0)).func_196958_f(), "the rail's opening");
        assertEquals(Blocks.field_150343_Z, overworld.func_180495_p(dock.func_177982_a(-2, 2, 0)).func_177230_c(), "the frame");
        assertEquals(Blocks.field_150427_aO, overworld.func_180495_p(dock.func_177982_a(-1, 2, 0)).func_177230_c(), "the portal");
        assertEquals(Blocks.field_150426_aN, overworld.func_180495_p(dock.func_177982_a(10, 2, 10)).func_177230_c(), "a lamp");
        // The cast fails if the block at that offset holds something other than a sign; the sign's
        // first line must read Nether Gateway.
        assertEquals("Nether Gateway", ((SignTileEntity) overworld.func_175625_s(dock.func_177982_a(4, 1, -5))).getText(0).getString());
        // The return position is the air block above the deck at offset (5, 0, 0), so a returning
        // player stands on the deck.
        assertEquals(dock.func_177982_a(5, 1, 0), DimensionGatewayLayout.netherReturnPos(SEED));
        server.stop();
    }
}
