/*
 * Gives chests placed by imported islands a loot table the first time their chunk loads in a
 * legacy world. load receives each chunk load and runs migrate on the server thread, scheduling it
 * there when the event arrives on another thread. migrate looks up the chunk's entries in the map
 * built by index, which parses a bundled CSV once per WorldOptions object and keys each chest by
 * layer and translated chunk. Each chest position is recorded as done twice, in a
 * LegacyRuntimeData section and as MARKER in the chest's own tile data, so a later load of the
 * chunk skips it.
 */
package br.com.zalrerix.opwllegacy.loot;

import br.com.zalrerix.opwllegacy.OnePieceWorldLikeLegacy;
import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.compat.MineMineNoMiCompat;
import br.com.zalrerix.opwllegacy.runtime.LegacyRuntimeData;
import br.com.zalrerix.opwllegacy.worldgen.BundledWorldResources;
import br.com.zalrerix.opwllegacy.worldgen.LayerWorlds;
import br.com.zalrerix.opwllegacy.worldgen.WorldMapLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.Blocks;
import net.minecraft.loot.LootTable;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.LockableLootTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.event.world.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Assigns loot tables to the chests of imported islands once, when their chunk
 * is loaded, using the bundled chest manifest.
 */
@Mod.EventBusSubscriber(modid = "opwllegacy")
public final class ImportedChestLootEvents {
  /**
   * Int key in the tile entity's persistent data; a value of 1 or more means the chest was already
   * handled, whether or not its table changed.
   */
  private static final String MARKER = "opwllegacyImportedChestLootVersion";
  /**
   * The WorldOptions object the current index was built for, compared with ==, so any other object
   * triggers a rebuild.
   */
  private static WorldOptions indexedOptions;
  /**
   * Maps "layer:chunkX:chunkZ" to entries; empty until index first runs, and empty again after a
   * failed parse.
   */
  private static Map<String, List<Entry>> index = Collections.emptyMap();

  private ImportedChestLootEvents() {}

  @SubscribeEvent
  public static void load(ChunkEvent.Load event) {
    if (!(event.getWorld() instanceof ServerWorld) || !(event.getChunk() instanceof Chunk)) return;
    ServerWorld level = (ServerWorld) event.getWorld();
    Chunk chunk = (Chunk) event.getChunk();
    // Off the server thread, migrate later on it if the chunk is still loaded.
    if (!level.func_73046_m().func_213162_bc()) {
      level.func_73046_m().execute(() -> {
        // The chunk may be unloaded or replaced before the task runs, so besides the two server
        // flag checks, migrate proceeds only if func_71218_a still returns this same level for its
        // dimension key and func_225313_a at the chunk's coordinates still yields this exact Chunk
        // instance.
        if (level.func_73046_m().func_71278_l() && !level.func_73046_m().func_71241_aa()
            && level.func_73046_m().func_71218_a(level.func_234923_W_()) == level
            && level.func_72863_F().func_225313_a(chunk.func_76632_l().field_77276_a,
                chunk.func_76632_l().field_77275_b) == chunk) {
          migrate(level, chunk);
        }
      });
    } else {
      migrate(level, chunk);
    }
  }

  private static void migrate(ServerWorld level, Chunk chunk) {
    WorldOptions options = WorldOptions.forLevel(level);
    if (!LayerWorlds.isLegacy(level) || !options.importedIslands()) return;
    if (options.verticalVersion() < 2) return;
    // Same key format as index builds: layer 0 and chunk 5, -3 give "0:5:-3".
    List<Entry> entries = index(options).get(key(LayerWorlds.getLayerIndex(level),
        chunk.func_76632_l().field_77276_a, chunk.func_76632_l().field_77275_b));
    if (entries == null) return;

    LegacyRuntimeData data = LegacyRuntimeData.get(level);
    CompoundNBT consumed = data.section("ImportedChestMigrations");
    for (Entry entry : entries) {
      // Dimension key plus packed block position. It is stored as consumed before the block is
      // checked, so each position is tried only once, even when no chest stands there.
      String id = level.func_234923_W_().func_240901_a_() + "|" + entry.pos.func_218275_a();
      if (consumed.func_74767_n(id)) continue;
      consumed.func_74757_a(id, true);
      data.changed();

      // Only the two listed block types qualify; any other block at the manifest position is left
      // untouched.
      if (!chunk.func_180495_p(entry.pos).func_203425_a(Blocks.field_150486_ae)
          && !chunk.func_180495_p(entry.pos).func_203425_a(Blocks.field_150447_bR)) continue;
      TileEntity blockEntity = chunk.func_175625_s(entry.pos);
      if (!(blockEntity instanceof LockableLootTileEntity)) continue;
      LockableLootTileEntity container = (LockableLootTileEntity) blockEntity;
      CompoundNBT persistent = container.getTileData();
      if (persistent.func_74762_e(MARKER) >= 1) continue;

      CompoundNBT saved = container.func_189515_b(new CompoundNBT());
      // Only a container that still has a loot table and no items is changed;
      // any other chest is just marked as done.
      if (!eligible(saved.func_150297_b("LootTable", Constants.NBT.TAG_STRING), !saved.func_150295_c("Items", Constants.NBT.TAG_COMPOUND).isEmpty())) {
        mark(chunk, persistent);
        continue;
      }

      // current is null when the stored string is not a valid ResourceLocation; valid also needs
      // the table lookup to return something other than LootTable.field_186464_a.
      ResourceLocation current = parse(saved.func_74779_i("LootTable"));
      boolean valid = current != null && level.func_73046_m().func_200249_aQ()
          .func_186521_a(current) != LootTable.field_186464_a;
      ResourceLocation replacement = entry.fallback;
      // The mapped mineminenomi table is used only when the compat check passes and that table
      // also resolves to something other than LootTable.field_186464_a; otherwise the manifest
      // fallback is used.
      if (MineMineNoMiCompat.available()) {
        ResourceLocation candidate = nativeTable(entry);
        if (level.func_73046_m().func_200249_aQ().func_186521_a(candidate) != LootTable.field_186464_a) {
          replacement = candidate;
        }
      }
      // Replace a missing or unknown table, the manifest fallback and the vanilla
      // dungeon table; any other valid table is kept.
      if (!valid || entry.fallback.equals(current)
          || new ResourceLocation("minecraft", "chests/simple_dungeon").equals(current)) {
        // Multiplication binds before XOR, so only the int hashCode, widened to long, is
        // multiplied: seed ^ pos ^ (hash * -7046029254386353131L). Within one world, the same
        // chest and table always get the same seed.
        container.func_189404_a(replacement,
            level.func_73046_m().func_71218_a(World.field_234918_g_).func_72905_C()
                ^ entry.pos.func_218275_a() ^ replacement.hashCode() * -7046029254386353131L);
      }
      // Reached both after a replacement and when an existing valid table is kept.
      mark(chunk, persistent);
    }
  }

  /** True when the container has a loot table and no items yet. */
  public static boolean eligible(boolean hasLootTable, boolean hasItems) {
    return hasLootTable && !hasItems;
  }

  private static void mark(Chunk chunk, CompoundNBT persistent) {
    persistent.func_74768_a(MARKER, 1);
    chunk.func_177427_f(true);
  }

  private static ResourceLocation parse(String value) {
    // Returns null instead of throwing for strings ResourceLocation rejects, so bad manifest or
    // NBT values count as missing.
    try {
      return new ResourceLocation(value);
    } catch (RuntimeException invalid) {
      return null;
    }
  }

  /**
   * The first matching branch wins. Island shells_town with fallback chests/buried_treasure sets
   * treasure and gives mineminenomi:chests/marine_large_base/captain. An unlisted island with
   * chests/village/village_weaponsmith gives chests/pirate_large_ship/weapons. baratie always gets
   * tavern/food, and the bandit branch ignores weapons.
   */
  private static ResourceLocation nativeTable(Entry entry) {
    String path = entry.fallback.func_110623_a();
    boolean treasure = path.contains("treasure") || path.contains("desert_pyramid")
        || path.contains("underwater_ruin_big");
    boolean weapons = path.contains("weaponsmith") || path.contains("armorer");
    String target;
    if ("baratie".equals(entry.island)) {
      target = "tavern/food";
    } else if (Arrays.asList("enies_lobby", "marineford",
        "nether_gateway", "shells_town").contains(entry.island)) {
      target = "marine_large_base/" + (treasure || weapons ? "captain" : "food");
    } else if (Arrays.asList("alabasta",
        "cactus_island").contains(entry.island) || path.contains("simple_dungeon")
        || path.contains("abandoned_mineshaft")) {
      target = treasure ? "bandit_small_base/gold" : "bandit_large_base/food";
    } else {
      target = "pirate_large_ship/"
          + (weapons ? "weapons" : treasure ? "treasure" : "supplies");
    }
    return new ResourceLocation("mineminenomi", "chests/" + target);
  }

  private static String key(int layer, int x, int z) {
    return layer + ":" + x + ":" + z;
  }

  /**
   * Synchronized, so concurrent callers with the same options parse only once. Any IO or runtime
   * failure, a row count other than 540 included, logs an error and caches an empty map for these
   * options. migrate then finds no entries for any chunk until the options object changes.
   */
  private static synchronized Map<String, List<Entry>> index(WorldOptions options) {
    if (indexedOptions == options) return index;
    Map<String, List<Entry>> result = new HashMap<String, List<Entry>>();
    Set<String> seen = new HashSet<String>();
    int count = 0;
    try (InputStream stream = BundledWorldResources.open(
        "data/opwllegacy/world_layout/imported_chests.csv")) {
      if (stream == null) throw new IOException("Missing exact chest manifest");
      try (BufferedReader reader = new BufferedReader(
          new InputStreamReader(stream, StandardCharsets.UTF_8))) {
        if (!"x,y,z,island_id,loot_table".equals(reader.readLine())) {
          throw new IOException("Invalid chest manifest header");
        }
        String line;
        while ((line = reader.readLine()) != null) {
          // Limit -1 keeps trailing empty fields, so the column count check sees every written
          // column.
          String[] row = line.split(",", -1);
          if (row.length != 5) throw new IOException("Invalid chest row");
          int x = Integer.parseInt(row[0]);
          int y = Integer.parseInt(row[1]);
          int z = Integer.parseInt(row[2]);
          // Manifest y spans four stacked layers of 256. For y = -300, floorDiv gives layer -2 and
          // floorMod gives a stored y of 212. Only layers -2 to 1, so y from -512 to 511, are
          // accepted.
          int layer = Math.floorDiv(y, 256);
          if (layer < -2 || layer > 1
              || !seen.add(layer + ":" + x + ":" + y + ":" + z)) {
            throw new IOException("Duplicate or outside-source chest");
          }
          WorldMapLayout.ChunkOffset offset = WorldMapLayout.translationForGroup(row[3], options);
          // The island group offset is in chunks, so each chunk adds 16 blocks: x = 37 with
          // dxChunks 3 becomes 85, which lands in chunk 85 >> 4 = 5.
          BlockPos pos = new BlockPos(x + offset.dxChunks() * 16,
              Math.floorMod(y, 256), z + offset.dzChunks() * 16);
          ResourceLocation fallback = parse(row[4]);
          if (fallback == null) throw new IOException("Invalid chest fallback");
          result.computeIfAbsent(key(layer, pos.func_177958_n() >> 4, pos.func_177952_p() >> 4),
              ignored -> new ArrayList<Entry>())
              .add(new Entry(pos, row[3], fallback));
          count++;
        }
      }
      // A partial manifest disables migration as a whole rather than handling only some chests.
      if (count != 540) {
        throw new IOException("Expected 540 exact imported chests, found " + count);
      }
    } catch (IOException | RuntimeException error) {
      OnePieceWorldLikeLegacy.LOGGER.error(
          "Imported chest migration is disabled; existing inventories remain intact.", error);
      result.clear();
    }
    index = Collections.unmodifiableMap(result);
    indexedOptions = options;
    return index;
  }

  private static final class Entry {
    final BlockPos pos;
    final String island;
    final ResourceLocation fallback;

    Entry(BlockPos pos, String island, ResourceLocation fallback) {
      this.pos = pos;
      this.island = island;
      this.fallback = fallback;
    }
  }
}
