/*
 * Boots one game on a hand-written single-layer save, without the mineminenomi mod, and checks
 * four things. It checks which mixins land on which classes and that the stats and crew commands
 * run on the mod's own data. It checks that every mineminenomi bridge call returns a neutral
 * default, that old single-palette chunk sections are widened when read, and that imported
 * spawners choose between their stored native and fallback mobs. The static game is built once in
 * boot and shared by every test, so changes one test makes to the player or the overworld are
 * still there in the next.
 */
package br.com.zalrerix.opwllegacy.compat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.runtime.LegacyProgression;
import br.com.zalrerix.opwllegacy.worldgen.OnePieceChunkGenerator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import launcher.Launcher;

import net.minecraft.block.Blocks;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.ListNBT;
import net.minecraft.tileentity.MobSpawnerTileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.storage.ChunkSerializer;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.ChunkEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Without mineminenomi: only the mixins on Minecraft itself apply and the mod keeps its own state. The world is a saved
 * single-layer one (vertical version 1). No method here may name ServerPlayerEntity (see the other test's as()).
 */
class MixinPluginTest {
    /**
     * Built once and never reset, so tests share the player and the world. For example, the 500
     * doriki reward given in the stats test stays on the player afterwards.
     */
    private static Launcher.Game game;

    @BeforeAll
    static void boot() throws Exception {
        // The level.dat is written into a fresh temporary folder before the launcher starts, so
        // the game boots into a saved world whose generator options are fixed here.
        Path world = Files.createTempDirectory("opwl-mixins");
        CompoundNBT level = new CompoundNBT();
        level.func_74772_a("Seed", 0L);
        // The generator is given as JSON text. Its verticalVersion of 1 is the precondition the
        // section-promotion test checks on the overworld's generator before it reads a chunk.
        level.func_74778_a("Generator", "{\"type\":\"opwllegacy:one_piece\",\"biome_source\":{\"seed\":0},\"seed\":0,"
                + "\"settings\":\"minecraft:overworld\",\"options\":{\"layoutVersion\":1,\"verticalVersion\":1,\"northNegative\":false,\"worldHalfHeight\":48000,\"worldCornerRadius\":0}}");
        // The spawn point sets where the player starts. The spawner test derives its chunk from
        // the player's position.
        level.func_74768_a("SpawnX", 52_997);
        level.func_74768_a("SpawnY", 80);
        level.func_74768_a("SpawnZ", -14_002);
        CompressedStreamTools.writeCompressed(level, world.resolve("level.dat").toFile());
        // The returned Game carries the server, the player, the command dispatcher, run and tick,
        // which every test below uses.
        game = Launcher.boot(Launcher.Options.defaults().withWorld(world));
    }

    @Test
    void onlyTheAlwaysMixinsApply() throws Exception {
        // Whole sets are compared for each target class, so an extra mixin on a listed class fails
        // just as a missing one does. The last two lines require that nothing lands on the player
        // list or the native stats class when that mod is absent.
        assertEquals(Set.of("BoundaryTravelHookMixin"), MixinsApplied.to("net.minecraft.entity.player.ServerPlayerEntity"));
        assertEquals(Set.of("ChunkFutureAccessMixin"), MixinsApplied.to("net.minecraft.world.server.ServerChunkProvider"));
        assertEquals(Set.of("ChunkSerializerStorageMixin"), MixinsApplied.to("net.minecraft.world.chunk.storage.ChunkSerializer"));
        assertEquals(Set.of("NewWorldSettingsMixin"), MixinsApplied.to("net.minecraft.client.gui.screen.WorldOptionsScreen"));
        assertEquals(Set.of("RedLineWriteMixin"), MixinsApplied.to("net.minecraft.world.chunk.ChunkPrimer"));
        assertEquals(Set.of("RedLineWriteMixin"), MixinsApplied.to("net.minecraft.world.gen.WorldGenRegion"));
        assertEquals(Set.of(), MixinsApplied.to("net.minecraft.server.management.PlayerList"));
        assertEquals(Set.of(), MixinsApplied.to("xyz.pixelatedw.mineminenomi.data.entity.entitystats.EntityStatsBase"));
    }

    @Test
    void statsAreTheModsOwnAndEveryCompatCallGivesItsDefault() {
        var player = game.player;
        // The reward goes into the mod's own store. /opwlstats shows it back with dominion +0 and
        // the default limit of 100000.
        LegacyProgression.reward(player, 500.0D, 42L);
        assertEquals(List.of("Doriki: 500 (dominion +0, limit 100000) | Belly: 42"), game.run("/opwlstats"));
        // The crew alias must exist here because no native mod owns that command. The test with
        // mineminenomi expects the opposite.
        assertNotNull(game.dispatcher.getRoot().getChild("crew"));
        assertEquals(List.of("Crew: Player (1 members)"), game.run("/crew info"));

        ServerWorld overworld = game.server.func_71218_a(World.field_234918_g_);
        ResourceLocation yami = new ResourceLocation("mineminenomi", "yami_yami_no_mi");
        // Every compat query below must give its neutral answer: false, zero, "civilian", a 1.0
        // multiplier, an empty string or collection, null ids, or the input handed back, as
        // nativeCrewDisplay does with the team key.
        assertFalse(MineMineNoMiCompat.nativeModPresent() || MineMineNoMiCompat.supportedVersion() || MineMineNoMiCompat.available());
        assertFalse(MineMineNoMiCompat.available(player));
        assertEquals(0.0D, MineMineNoMiCompat.currentDoriki(player));
        assertEquals(0L, MineMineNoMiCompat.currentBelly(player));
        assertEquals(100_000, MineMineNoMiCompat.baseDorikiLimit());
        assertEquals(100_000, MineMineNoMiCompat.effectiveDorikiLimit(player));
        // The setters are joined with ||, so any single one returning true fails the assertion.
        assertFalse(MineMineNoMiCompat.setRewardTargets(player, 10.0D, 10L) || MineMineNoMiCompat.setDorikiTarget(player, 10.0D)
                || MineMineNoMiCompat.syncStats(player) || MineMineNoMiCompat.setFaction(player, "pirate"));
        assertEquals("civilian", MineMineNoMiCompat.faction(player));
        assertFalse(MineMineNoMiCompat.adeptBusoshoku(player) || MineMineNoMiCompat.maximumBusoshoku(player)
                || MineMineNoMiCompat.maximumKenbunshoku(player));
        assertEquals(1.0D, MineMineNoMiCompat.regionalMultiplier(player));
        // A random team key of the nativecrew: form, which no stored crew can match.
        String team = "nativecrew:" + UUID.randomUUID();
        assertEquals("", MineMineNoMiCompat.nativeCrewTeam(overworld, player.func_110124_au()));
        assertEquals(team, MineMineNoMiCompat.nativeCrewDisplay(overworld, team));
        assertTrue(MineMineNoMiCompat.nativeCrewMembers(overworld, team).isEmpty());
        assertFalse(MineMineNoMiCompat.nativeCoatedBoat((net.minecraft.entity.Entity) (Object) player));
        assertTrue(MineMineNoMiCompat.currentFruit(player).isEmpty());
        // An ordinary item, here the mod's log pose, must not count as a fruit.
        assertFalse(MineMineNoMiCompat.hasSecondaryYami(player) || MineMineNoMiCompat.isFruit(new ItemStack(OnePieceWorldLikeLegacy.LOG_POSE.get())));
        assertNull(MineMineNoMiCompat.yamiFruitId());
        assertNull(MineMineNoMiCompat.fruitItem(yami));
        assertTrue(MineMineNoMiCompat.captureFruitState(player).isEmpty());
        // Restoring, applying, removing (even with a null fruit) and marking a fruit in use must
        // all report failure while the native mod is absent.
        assertFalse(MineMineNoMiCompat.restoreFruitState(player, yami, new CompoundNBT()) || MineMineNoMiCompat.applyFruit(player, yami)
                || MineMineNoMiCompat.removeFruit(player, null, "test") || MineMineNoMiCompat.markFruitInUse(player, yami, "test"));
        // Releasing a fruit that was never owned must not throw, and the owner list stays empty
        // afterwards.
        MineMineNoMiCompat.releaseNativeFruit(yami, "test");
        assertTrue(MineMineNoMiCompat.nativeFruitOwners().isEmpty());
    }

    @Test
    void oldSinglePaletteSectionsArePromotedWhenAVersionOneOverworldReadsAChunk() {
        ServerWorld overworld = game.server.func_71218_a(World.field_234918_g_);
        // The promotion depends on the overworld's generator reporting vertical version 1, as
        // written into level.dat in boot.
        assertEquals(1, ((OnePieceChunkGenerator) overworld.func_72863_F().func_201711_g()).worldOptions().verticalVersion());
        // A bare chunk tag is built by hand with three sections: a one-entry palette with no
        // states, a two-entry palette with no states, and a one-entry palette whose states are
        // already present.
        CompoundNBT chunk = new CompoundNBT();
        CompoundNBT level = new CompoundNBT();
        ListNBT sections = new ListNBT();
        sections.add(section(0, 1, new long[0]));
        sections.add(section(1, 2, new long[0]));
        sections.add(section(2, 1, new long[] {7L}));
        level.func_218657_a("Sections", sections);
        chunk.func_218657_a("Level", level);
        // Both middle arguments are null. The assertions then inspect the same sections list
        // object, so they see only changes made in place on the input tag during the read.
        ChunkSerializer.read(overworld, null, null, new ChunkPos(0, 0), chunk);
        // Only the first section is widened. 4096 blocks at the format's minimum of 4 bits each
        // make 16384 bits, which is 256 longs of zeros.
        assertArrayEquals(new long[256], sections.func_150305_b(0).func_197645_o("BlockStates"), "old single-palette section");
        assertArrayEquals(new long[0], sections.func_150305_b(1).func_197645_o("BlockStates"), "two palette entries");
        assertArrayEquals(new long[] {7L}, sections.func_150305_b(2).func_197645_o("BlockStates"), "already stored");
    }

    @Test
    void importedSpawnersGetTheirNativeMobsOnlyWhenThoseAreRegistered() {
        ServerWorld overworld = game.server.func_71218_a(World.field_234918_g_);
        BlockPos near = game.player.func_233580_cy_();
        // Clearing the low four bits snaps to the chunk's corner. If the player stands at the
        // spawn 52997, -14002, that corner is 52992, -14016, so the spawners go to x 52994 and
        // 52995, y 5, z -14014, both in chunk 3312, -876.
        BlockPos at = new BlockPos((near.func_177958_n() >> 4 << 4) + 2, 5, (near.func_177952_p() >> 4 << 4) + 2);
        MobSpawnerTileEntity registered = spawner(overworld, at, "minecraft:zombie");
        MobSpawnerTileEntity absent = spawner(overworld, at.func_177982_a(1, 0, 0), "mineminenomi:marine_captain");
        // A chunk load event for the chunk holding both spawners is posted by hand, so the mod's
        // load handling runs on them without a real reload. One tick then passes before the
        // checks.
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(overworld.func_72863_F().func_225313_a(at.func_177958_n() >> 4, at.func_177952_p() >> 4)));
        game.tick(1);
        // The zombie id is registered, so the source mob is kept. The marine captain id is not
        // registered without mineminenomi, so the stored skeleton fallback is used.
        assertEquals("minecraft:zombie", registered.func_145881_a().func_189530_b(new CompoundNBT()).func_74775_l("SpawnData").func_74779_i("id"));
        assertEquals("minecraft:skeleton", absent.func_145881_a().func_189530_b(new CompoundNBT()).func_74775_l("SpawnData").func_74779_i("id"));
    }

    /**
     * Places a spawner block and stores two payloads in its Forge tile data, under the source and
     * fallback keys the load handling reads. The source payload names the given mob and the
     * fallback payload always names a skeleton.
     */
    private static MobSpawnerTileEntity spawner(ServerWorld world, BlockPos pos, String nativeMob) {
        world.func_180501_a(pos, Blocks.field_150474_ac.func_176223_P(), 3);
        MobSpawnerTileEntity spawner = (MobSpawnerTileEntity) world.func_175625_s(pos);
        spawner.getTileData().func_218657_a("opwllegacy_source_spawner", spawnData(nativeMob));
        spawner.getTileData().func_218657_a("opwllegacy_fallback_spawner", spawnData("minecraft:skeleton"));
        return spawner;
    }

    /**
     * Wraps the id as SpawnData.id, the same path the assertions later read from the spawner's
     * logic.
     */
    private static CompoundNBT spawnData(String mob) {
        CompoundNBT entity = new CompoundNBT();
        entity.func_74778_a("id", mob);
        CompoundNBT payload = new CompoundNBT();
        payload.func_218657_a("SpawnData", entity);
        return payload;
    }

    /**
     * Builds one section tag. Y is stored as a byte, and the palette holds paletteSize entries,
     * stone first and dirt after. The given BlockStates array is stored as it is, so an empty
     * array marks a section with no stored states.
     */
    private static CompoundNBT section(int y, int paletteSize, long[] states) {
        CompoundNBT section = new CompoundNBT();
        section.putByte("Y", (byte) y);
        ListNBT palette = new ListNBT();
        for (int i = 0; i < paletteSize; i++) {
            CompoundNBT state = new CompoundNBT();
            state.func_74778_a("Name", i == 0 ? "minecraft:stone" : "minecraft:dirt");
            palette.add(state);
        }
        section.func_218657_a("Palette", palette);
        section.func_197644_a("BlockStates", states);
        return section;
    }
}
