/*
 * Places hand-built and template structures into one chunk at a time while terrain is generated in
 * legacy-layer worlds. place is the only public entry point: it checks the world and its options,
 * opens a LegacyStructureGeography scope, then runs the island placers and the layer-specific
 * ones. Each placer finds nearby anchors, tests whether a footprint touches the current chunk, and
 * writes only the in-chunk part through setBlock, placeLootChest, placeTemplate and spawnEntity.
 * The positions, rotations, block variants and seeds chosen here come from the world seed and
 * fixed tables through mix, unit, rotation and variant, so every chunk a structure spans
 * recomputes the same layout and the slices meet. Mobs are spawned only by the chunk holding a
 * structure's or part's centre, not by every chunk it covers.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.WorldOptions;

import java.util.Optional;
import java.util.Random;

import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.block.EndPortalFrameBlock;
import net.minecraft.block.LadderBlock;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.SpawnReason;
import net.minecraft.inventory.EquipmentSlotType;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.loot.LootTable;
import net.minecraft.tileentity.LockableLootTileEntity;
import net.minecraft.tileentity.SignTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.Mirror;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.math.MutableBoundingBox;
import net.minecraft.util.math.vector.Vector3i;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.ISeedReader;
import net.minecraft.world.chunk.IChunk;
import net.minecraft.world.gen.WorldGenRegion;
import net.minecraft.world.gen.feature.template.PlacementSettings;
import net.minecraft.world.gen.feature.template.Template;
import net.minecraft.world.gen.feature.template.TemplateManager;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A static-only class: the private constructor blocks instances, and the tables below are static
 * finals that no method writes to. The only locks taken are on the TemplateManager and on each
 * Template during placement.
 */
public final class LegacyStructurePlacer {
   /**
    * Padding added to every side of the chunk before asking for islands with villages. A village
    * part can sit up to 66 blocks in x and 52 in z from its anchor, plus half the template's size,
    * so anchors outside the chunk can still reach into it. For a chunk spanning x 0..15 the search
    * covers x -192..207.
    */
   private static final int VILLAGE_SEARCH_PADDING = 192;
   /**
    * Smaller padding for exploration and sea sites. Their footprints reach at most 18 blocks
    * (island sites) or 30 blocks (sea sites) from their anchor.
    */
   private static final int EXPLORATION_SEARCH_PADDING = 96;
   private static final ResourceLocation VILLAGER = new ResourceLocation("minecraft", "villager");
   /**
    * Loot for pirate camps and fishman houses. Like every table here, it goes through safeLoot,
    * which swaps in vanilla shipwreck treasure when this id does not resolve.
    */
   private static final ResourceLocation PIRATE_SUPPLIES_LOOT = new ResourceLocation("mineminenomi", "chests/pirate_large_ship/supplies");
   private static final ResourceLocation PIRATE_TREASURE_LOOT = new ResourceLocation("mineminenomi", "chests/pirate_large_ship/treasure");
   private static final ResourceLocation MARINE_SUPPLIES_LOOT = new ResourceLocation("mineminenomi", "chests/marine_large_base/generic");
   private static final ResourceLocation SKY_HOUSE_LOOT = new ResourceLocation("mineminenomi", "chests/sky_island/house");
   /**
    * Requested by ruins, plazas, Baltigo floors and the end dungeon. safeLoot replaces it with the
    * mineminenomi pirate treasure table whenever that table resolves, and uses this id only when
    * that one does not.
    */
   private static final ResourceLocation FRUIT_CACHE_LOOT = new ResourceLocation("opwllegacy", "chests/fruit_cache");
   /**
    * Palettes are indexed with (part + village) modulo their length, so the first entry is not
    * always at the anchor. For village 1, part 0 takes index 1. The plains and desert sets have
    * seven entries; the savanna, snowy and taiga sets have six.
    */
   private static final ResourceLocation[] PLAINS_VILLAGE = ids("minecraft", "village/plains/town_centers/plains_fountain_01", "village/plains/houses/plains_small_house_1", "village/plains/houses/plains_small_house_2", "village/plains/houses/plains_medium_house_1", "village/plains/houses/plains_library_1", "village/plains/houses/plains_weaponsmith_1", "village/plains/houses/plains_large_farm_1");
   private static final ResourceLocation[] DESERT_VILLAGE = ids("minecraft", "village/desert/town_centers/desert_meeting_point_1", "village/desert/houses/desert_small_house_1", "village/desert/houses/desert_small_house_2", "village/desert/houses/desert_medium_house_1", "village/desert/houses/desert_temple_1", "village/desert/houses/desert_weaponsmith_1", "village/desert/houses/desert_large_farm_1");
   private static final ResourceLocation[] SAVANNA_VILLAGE = ids("minecraft", "village/savanna/town_centers/savanna_meeting_point_1", "village/savanna/houses/savanna_small_house_1", "village/savanna/houses/savanna_small_house_2", "village/savanna/houses/savanna_medium_house_1", "village/savanna/houses/savanna_butchers_shop_1", "village/savanna/houses/savanna_weaponsmith_1");
   private static final ResourceLocation[] SNOWY_VILLAGE = ids("minecraft", "village/snowy/town_centers/snowy_meeting_point_1", "village/snowy/houses/snowy_small_house_1", "village/snowy/houses/snowy_small_house_2", "village/snowy/houses/snowy_medium_house_1", "village/snowy/houses/snowy_library_1", "village/snowy/houses/snowy_weapon_smith_1");
   private static final ResourceLocation[] TAIGA_VILLAGE = ids("minecraft", "village/taiga/town_centers/taiga_meeting_point_1", "village/taiga/houses/taiga_small_house_1", "village/taiga/houses/taiga_small_house_2", "village/taiga/houses/taiga_medium_house_1", "village/taiga/houses/taiga_armorer_house_1", "village/taiga/houses/taiga_weaponsmith_1");
   /**
    * The floor loops in placeMarineford and placeReverseMarineBases stack each element 8 blocks
    * above the previous one. With the single entry here, one template is placed per base.
    */
   private static final ResourceLocation[] MARINE_BASE = ids("mineminenomi", "marine/large_base");
   /**
    * The reverse-base loop uses the length of this array (4) as the number of mobs spawned around
    * each base. The entity ids themselves come from MARINE_MOBS.
    */
   private static final ResourceLocation[] MARINE_MOB_TEMPLATES = ids("mineminenomi", "marine/mobs/grunts_10", "marine/mobs/snipers_3", "marine/mobs/captain", "marine/mobs/trader");
   /**
    * Picked by index modulo 8. spawnEntity replaces ids the registry does not know with a vanilla
    * type chosen from words in the path. For example, marine_sniper is caught by the sniper rule
    * before the marine rule.
    */
   private static final ResourceLocation[] MARINE_MOBS = ids("mineminenomi",
           "marine_grunt",
           "marine_with_sword",
           "marine_with_gun",
           "marine_sniper",
           "marine_captain",
           "marine_trader",
           "marine_brute",
           "marine_vice_admiral"
   );
   /**
    * Per-part x/z offsets from a village anchor; part 0 sits on the anchor itself. A part whose
    * centre is off the island or beyond distance ratio 0.78 is dropped, so small islands get fewer
    * buildings.
    */
   private static final int[][] VILLAGE_OFFSETS = new int[][]{{0, 0}, {42, 18}, {-42, -16}, {22, -48}, {-28, 52}, {66, -38}};
   /**
    * Absolute world x/z of the six reverse marine bases, not offsets from an island. All lie
    * within 2180 blocks of the origin, which is why placeReverseMarineBases first rejects chunks
    * outside the ±3300 square.
    */
   private static final int[][] REVERSE_BASES = new int[][]{{0, 2180}, {0, -2180}, {-455, 900}, {455, 900}, {-455, -900}, {455, -900}};

   private LegacyStructurePlacer() {
   }

   /**
    * Called once per generated chunk. It does nothing unless the world is legacy and
    * structuresEnabled accepts the options. Inside the scope, a chunk that importedFootprint
    * reports with padding 0 gets no structures at all. Island villages, exploration sites and
    * special islands run in every legacy layer. Gateways, sea sites and reverse bases run only in
    * layer index 0, and Fishman Island only in layer -2.
    */
   public static void place(WorldGenRegion region, IChunk chunk, long seed) {
      if (LayerWorlds.isLegacy(region.func_201672_e())) {
         if (structuresEnabled(WorldOptions.forLevel(region.func_201672_e()))) {
            // try-with-resources closes the scope returned by enter even if a builder throws, so
            // it never stays open after this chunk is done.
            try (LegacyStructureGeography.Scope ignored = LegacyStructureGeography.enter(region.func_201672_e())) {
               TemplateManager templates = region.func_201672_e().func_184163_y();
               ChunkPos chunkPos = chunk.func_76632_l();
               if (LegacyStructureGeography.importedFootprint(chunkPos, 0)) {
                  return;
               }
               // Later placers overwrite earlier ones where footprints overlap in this chunk,
               // because setBlock simply replaces the block. Reordering these calls changes which
               // structure wins.
               placeIslandVillages(region, templates, chunkPos, seed);
               placeIslandExplorationSites(region, chunkPos, seed);
               placeSpecialIslandStructures(region, templates, chunkPos, seed);
               if (LayerWorlds.getLayerIndex(region.func_201672_e()) == 0) {
                  placeDimensionGateways(region, chunkPos, seed);
                  placeSeaExplorationSites(region, chunkPos, seed);
                  placeReverseMarineBases(region, templates, chunkPos, seed);
               }
               if (LayerWorlds.getLayerIndex(region.func_201672_e()) == -2) {
                  placeFishmanIsland(region, chunkPos, seed);
               }
            }
         }
      }
   }

   /**
    * Package-private so other classes can reuse the same test. Vertical versions 0 and 1 get no
    * structures; any value of 2 or more enables them.
    */
   static boolean structuresEnabled(WorldOptions options) {
       return options.verticalVersion() > 1;
   }

   /**
    * For each island near the padded chunk with at least one village, and for each village anchor,
    * tries all six VILLAGE_OFFSETS parts. A part is placed only when its centre is on the island
    * within ratio 0.78, its rotated template may touch the chunk, and the surface there is above
    * 64. placeTemplate clips the template to the chunk, so each neighbouring chunk places its own
    * slice with the same origin and rotation.
    */
   private static void placeIslandVillages(ISeedReader level, TemplateManager templates, ChunkPos chunkPos, long seed) {
      int minX = chunkPos.func_180334_c() - VILLAGE_SEARCH_PADDING;
      int minZ = chunkPos.func_180333_d() - VILLAGE_SEARCH_PADDING;
      int maxX = chunkPos.func_180332_e() + VILLAGE_SEARCH_PADDING;
      int maxZ = chunkPos.func_180330_f() + VILLAGE_SEARCH_PADDING;

      for(IslandDefinition island : LegacyStructureGeography.islandsNear(seed, minX, minZ, maxX, maxZ)) {
         int villages = LegacyStructureGeography.villageCount(island);
         // A count of zero or less skips the island before its palette is chosen.
         if (villages <= 0) {
            continue;
         }

         ResourceLocation[] palette = villagePalette(island);

         for(int village = 0; village < villages; ++village) {
            BlockPos anchor = LegacyStructureGeography.villageAnchor(seed, island, village);

            for(int part = 0; part < VILLAGE_OFFSETS.length; ++part) {
               int x = anchor.func_177958_n() + VILLAGE_OFFSETS[part][0];
               int z = anchor.func_177952_p() + VILLAGE_OFFSETS[part][1];
               // Keeps a part only when its centre lies inside the island and no farther out than
               // a distance ratio of 0.78.
               if (island.contains(x, z) && !(island.distanceRatio(x, z) > 0.78D)) {
                  // Adding the village index shifts which building each part gets. With the
                  // 7-entry plains set, village 0 part 0 takes index 0 (the fountain), and village
                  // 2 part 5 takes 7 mod 7 = 0 as well.
                  ResourceLocation template = palette[Math.floorMod(part + village, palette.length)];
                  // Salted with the island id's hash, so the same village and part indices on
                  // different islands can rotate differently. The same part always gets the same
                  // rotation when a neighbouring chunk recomputes it.
                  Rotation rotation = rotation(seed, island.id().hashCode(), village, part);
                  // A cheap check on the rotated template size, made before terrain height is
                  // computed. A missing template also returns false here.
                  if (mightIntersectChunk(templates, chunkPos, template, rotation, x, z)) {
                     BlockPos pos = surfacePos(seed, x, z, 0);
                     // The villager spawns only if placement succeeded in this chunk and the
                     // part's centre column lies in it. A neighbouring chunk that only receives a
                     // slice of the template spawns nothing.
                     if (pos.func_177956_o() > 64 && placeTemplate(level, templates, chunkPos, template, pos, rotation, seed) && contains(chunkPos, x, z)) {
                        // The seed steps by 31 per part and 997 per village, so villagers get
                        // different seeds and therefore different random yaws in spawnEntity.
                        spawnEntity(level, VILLAGER, pos.func_177984_a(), seed + part * 31L + village * 997L);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Starter islands are skipped. Each remaining site is built only if its anchor is on the island
    * within ratio 0.84, the 37x37 square around it (±18) touches the chunk, and the ground there
    * is above 64. The chosen builder then writes only its in-chunk part.
    */
   private static void placeIslandExplorationSites(ISeedReader level, ChunkPos chunkPos, long seed) {
      int minX = chunkPos.func_180334_c() - EXPLORATION_SEARCH_PADDING;
      int minZ = chunkPos.func_180333_d() - EXPLORATION_SEARCH_PADDING;
      int maxX = chunkPos.func_180332_e() + EXPLORATION_SEARCH_PADDING;
      int maxZ = chunkPos.func_180330_f() + EXPLORATION_SEARCH_PADDING;

      for(IslandDefinition island : LegacyStructureGeography.islandsNear(seed, minX, minZ, maxX, maxZ)) {
         if (island.starterIsland()) {
            continue;
         }

         // explorationSiteCount is re-evaluated on every loop test. A count of zero builds nothing
         // for that island.
         for(int site = 0; site < LegacyStructureGeography.explorationSiteCount(island); ++site) {
            BlockPos anchor = LegacyStructureGeography.explorationAnchor(seed, island, site);
            int x = anchor.func_177958_n();
            int z = anchor.func_177952_p();
            if (island.contains(x, z) && !(island.distanceRatio(x, z) > 0.84D) && intersectsBox(chunkPos, x - 18, z - 18, x + 18, z + 18)) {
               // unit returns a value in [0, 1), so variant is 0..3; a unit of 0.6 gives
               // floor(2.4) = 2. The salt 91 separates this draw from other mix calls for the same
               // island and site.
               int variant = (int)Math.floor(unit(mix(seed + island.id().hashCode(), site, 91)) * 4.0D);
               // Uses the terrain height itself, while villages use surfacePos one block higher.
               // The exploration builders lay their floor at this level and build upward from it.
               BlockPos ground = groundPos(seed, x, z);
               if (ground.func_177956_o() > 64) {
                  // The seed steps by 193 per site, varying loot and spawns between sites on one
                  // island.
                  placeThemedExplorationSite(level, chunkPos, island, ground, variant, seed + site * 193L);
               }
            }
         }
      }
   }

   /**
    * Maps the 0..3 variant to a builder per theme, so each theme has its own odds. ALABASTA builds
    * a ruin for 0 and 1 and a cave for 2 and 3. DRUM builds a cave only for 0 and ruins otherwise.
    * PUNK_HAZARD builds outposts for 0 and 1. The five grouped themes build a camp, a ruin, or a
    * cave for 2 and 3. Every other theme gets one builder per variant.
    */
   private static void placeThemedExplorationSite(ISeedReader level, ChunkPos chunkPos, IslandDefinition island, BlockPos ground, int variant, long seed) {
      switch(island.theme()) {
      case ALABASTA:
    	  if (variant <= 1) {
              buildCoastalRuin(level, chunkPos, ground, island, seed);
           } else {
              buildSupplyCave(level, chunkPos, ground, seed);
           }
         break;
      case DRUM:
    	  if (variant == 0) {
              buildSupplyCave(level, chunkPos, ground, seed);
           } else {
              buildCoastalRuin(level, chunkPos, ground, island, seed);
           }
         break;
      case PUNK_HAZARD:
    	  if (variant <= 1) {
              buildMarineOutpost(level, chunkPos, ground, seed);
           } else {
              buildSupplyCave(level, chunkPos, ground, seed);
           }
         break;
      case SABAODY:
      case SKYPIEA:
      case WANO:
      case WHOLE_CAKE:
      case ZOU:
    	  if (variant == 0) {
              buildPirateCamp(level, chunkPos, ground, seed);
           } else if (variant == 1) {
              buildCoastalRuin(level, chunkPos, ground, island, seed);
           } else {
              buildSupplyCave(level, chunkPos, ground, seed);
           }
         break;
      default:
         switch(variant) {
         case 0:
            buildPirateCamp(level, chunkPos, ground, seed);
            break;
         case 1:
            buildMarineOutpost(level, chunkPos, ground, seed);
            break;
         case 2:
            buildCoastalRuin(level, chunkPos, ground, island, seed);
            break;
         default:
            buildSupplyCave(level, chunkPos, ground, seed);
         }
      }

   }

   /**
    * Asks the catalog for sea structures within 96 blocks of the chunk. Each structure whose 61x61
    * square around its centre touches the chunk is built. The SEA_RUIN kind gets buildSeaRuin;
    * every other kind, MARINE_BATTLESHIP included, gets buildShallowWreck.
    */
   private static void placeSeaExplorationSites(ISeedReader level, ChunkPos chunkPos, long seed) {
      int minX = chunkPos.func_180334_c() - EXPLORATION_SEARCH_PADDING;
      int minZ = chunkPos.func_180333_d() - EXPLORATION_SEARCH_PADDING;
      int maxX = chunkPos.func_180332_e() + EXPLORATION_SEARCH_PADDING;
      int maxZ = chunkPos.func_180330_f() + EXPLORATION_SEARCH_PADDING;

      for(LegacyStructureDefinition structure : LegacyStructureCatalog.seaStructuresNear(seed, minX, minZ, maxX, maxZ)) {
         if (!intersectsBox(chunkPos, structure.centerX() - 30, structure.centerZ() - 30, structure.centerX() + 30, structure.centerZ() + 30)) {
            continue;
         }

         if (structure.kind() == LegacyStructureKind.SEA_RUIN) {
            buildSeaRuin(level, chunkPos, structure, seed);
         } else {
            buildShallowWreck(level, chunkPos, structure, seed);
         }
      }
   }

   /**
    * For the nether island, an extracted island gets the dock at importedNetherDockAnchor instead
    * of the fortress at its centre. An empty Optional builds nothing. The end island gets the
    * dungeon when the chunk test passes and the ground is above 64. The test boxes of 92 and 84
    * blocks are wider than the fortress (±31 cleared) and dungeon (±27 cleared) areas.
    */
   private static void placeDimensionGateways(ISeedReader level, ChunkPos chunkPos, long seed) {
      DimensionGatewayLayout.netherIsland().ifPresent((island) -> {
         if (island.extracted()) {
            BlockPos dock = importedNetherDockAnchor();
            // null means no direction qualified, and then no dock is built.
            if (dock != null && intersectsBox(chunkPos, dock.func_177958_n() - 12, dock.func_177952_p() - 12, dock.func_177958_n() + 12, dock.func_177952_p() + 12)) {
               buildImportedNetherDock(level, chunkPos, dock);
            }
         } else {
            if (intersectsBox(chunkPos, island.centerX() - 92, island.centerZ() - 92, island.centerX() + 92, island.centerZ() + 92)) {
               BlockPos center = groundPos(seed, island.centerX(), island.centerZ());
               if (center.func_177956_o() > 64) {
                  buildNetherGatewayFortress(level, chunkPos, center, seed);
               }
            }

         }
      });
      DimensionGatewayLayout.endIsland().ifPresent((island) -> {
         if (intersectsBox(chunkPos, island.centerX() - 84, island.centerZ() - 84, island.centerX() + 84, island.centerZ() + 84)) {
            BlockPos center = groundPos(seed, island.centerX(), island.centerZ());
            if (center.func_177956_o() > 64) {
               buildEndGatewayDungeon(level, chunkPos, center, seed);
            }

         }
      });
   }

   /**
    * Tries eight directions in fixed order, four axis and four diagonal, at 0.6 of the radius from
    * the centre. It returns the first point that is on the island, passes insideBoundary with 16,
    * and whose 33x33 square is not an imported footprint. For radius 100 the first try is centre x
    * + 60. Diagonals step 60 on both axes, so they lie about 85 blocks out. The y is fixed at 65.
    * Returns null when the island is absent, not extracted, or no direction passes.
    */
   public static BlockPos importedNetherDockAnchor() {
      IslandDefinition island = DimensionGatewayLayout.netherIsland().orElse(null);
      if (island != null && island.extracted()) {
         int distance = (int)Math.round(island.radius() * 0.6D);
         for(int[] direction : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}}) {
            int x = island.centerX() + direction[0] * distance;
            int z = island.centerZ() + direction[1] * distance;
            if (island.contains(x, z) && WorldMapLayout.insideBoundary(x, z, 16, WorldOptions.active()) && !LegacyStructureGeography.importedFootprint(x - 16, z - 16, x + 16, z + 16, WorldOptions.active())) {
               return new BlockPos(x, 65, z);
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * The x and z loops are clamped to where the ±12 square overlaps the chunk, so only in-chunk
    * columns are visited. Each column gets a supported floor and five air blocks above it. The
    * outermost ring gets posts except within 2 of either axis, leaving a 5-wide opening in the
    * middle of each side. Then the frame, four lamps and a sign are added.
    */
   private static void buildImportedNetherDock(ISeedReader level, ChunkPos chunkPos, BlockPos center) {
      int dx;
      int frameKind;
      int dy;
      for(dx = Math.max(-12, chunkPos.func_180334_c() - center.func_177958_n()); dx <= Math.min(12, chunkPos.func_180332_e() - center.func_177958_n()); ++dx) {
         for(int dz = Math.max(-12, chunkPos.func_180333_d() - center.func_177952_p()); dz <= Math.min(12, chunkPos.func_180330_f() - center.func_177952_p()); ++dz) {
            BlockPos floor = center.func_177982_a(dx, 0, dz);
            placeSupported(level, chunkPos, floor, Blocks.field_196696_di.func_176223_P(), Blocks.field_150347_e.func_176223_P());

            for(dy = 1; dy <= 5; ++dy) {
               setBlock(level, chunkPos, floor.func_177981_b(dy), Blocks.field_150350_a.func_176223_P());
            }

            if (Math.abs(dx) == 12 || Math.abs(dz) == 12) {
               if (Math.abs(dx) > 2 && Math.abs(dz) > 2) {
                  setBlock(level, chunkPos, floor.func_177984_a(), Blocks.field_150463_bK.func_176223_P());
               }
            }
         }
      }

      for(dx = -2; dx <= 1; ++dx) {
         for(dy = 0; dy <= 4; ++dy) {
            // Columns -2 and 1 and rows 0 and 4 form the border (kind 3). The inner 2x3 area, dx
            // -1..0 and dy 1..3, takes the other block (kind 2).
            frameKind = dx != -2 && dx != 1 && dy != 0 && dy != 4 ? 2 : 3;
            setBlock(level, chunkPos, center.func_177982_a(dx, dy, 0), (frameKind == 2 ? Blocks.field_150427_aO : Blocks.field_150343_Z).func_176223_P());
         }
      }

      // Lamps sit 10 out on both axes, two blocks inside the post ring at 12.
      for(int[] lamp : new int[][]{{-10, -10}, {10, -10}, {-10, 10}, {10, 10}}) {
         buildGlowstoneLamp(level, chunkPos, center.func_177982_a(lamp[0], 1, lamp[1]));
      }

      BlockPos sign = center.func_177982_a(4, 1, -5);
      // Checked before placing so that the text is written only to a sign this chunk actually set;
      // setBlock skips out-of-chunk positions silently.
      if (contains(chunkPos, sign.func_177958_n(), sign.func_177952_p())) {
         setBlock(level, chunkPos, sign, Blocks.field_222384_bX.func_176223_P());
         TileEntity tile = level.func_175625_s(sign);
         if (tile instanceof SignTileEntity) {
            SignTileEntity text = (SignTileEntity)tile;
            text.func_212365_a(0, new StringTextComponent("Nether Gateway"));
            text.func_212365_a(1, new StringTextComponent("Requires 50%"));
            text.func_212365_a(2, new StringTextComponent("base Doriki cap"));
            text.func_70296_d();
         }
      }
   }

   /**
    * Each special island is looked up by id and built only where generatedHere accepts it; an
    * unknown id gives an empty Optional and is skipped. All four run for every chunk, and each
    * does its own chunk test.
    */
   private static void placeSpecialIslandStructures(ISeedReader level, TemplateManager templates, ChunkPos chunkPos, long seed) {
      IslandCatalog.byId("marineford").filter(LegacyStructureGeography::generatedHere).ifPresent((island) -> placeMarineford(level, templates, chunkPos, island, seed));
      IslandCatalog.byId("mariejois").filter(LegacyStructureGeography::generatedHere).ifPresent((island) -> placeMariejois(level, chunkPos, island, seed));
      IslandCatalog.byId("baltigo").filter(LegacyStructureGeography::generatedHere).ifPresent((island) -> placeBaltigo(level, chunkPos, island, seed));
      IslandCatalog.byId("skypiea").filter(LegacyStructureGeography::generatedHere).ifPresent((island) -> placeSkypiea(level, chunkPos, island, seed));
   }

   /**
    * A 120-block margin around the island is the first reject. Nine base slots are offsets from
    * the centre; a slot is built when its ±88 square touches the chunk, its centre is on the
    * island, and its ground is above 64. A built slot gets a parade pad, the stacked MARINE_BASE
    * templates with a slot-specific rotation, a watch post and, in the chunk holding the slot
    * centre, two marines.
    */
   private static void placeMarineford(ISeedReader level, TemplateManager templates, ChunkPos chunkPos, IslandDefinition island, long seed) {
      if (intersectsBox(chunkPos, island.centerX() - island.radius() - 120, island.centerZ() - island.radius() - 120, island.centerX() + island.radius() + 120, island.centerZ() + island.radius() + 120)) {
         int[][] bases = new int[][]{{0, 0}, {-140, -35}, {140, -35}, {-90, 135}, {90, 135}, {-230, 70}, {230, 70}, {-180, -185}, {180, -185}};

         for(int i = 0; i < bases.length; ++i) {
            int x = island.centerX() + bases[i][0];
            int z = island.centerZ() + bases[i][1];
            if (intersectsBox(chunkPos, x - 88, z - 88, x + 88, z + 88) && island.contains(x, z)) {
               BlockPos ground = groundPos(seed, x, z);
               if (ground.func_177956_o() > 64) {
                  buildMarinefordParadePad(level, chunkPos, ground, i);
                  Rotation rotation = rotation(seed, island.id().hashCode(), i, 0);

                  for(int floor = 0; floor < MARINE_BASE.length; ++floor) {
                     // Each floor is placed 8 blocks higher, starting one above the pad. The seed
                     // steps by 977 per slot plus the floor index.
                     placeTemplate(level, templates, chunkPos, MARINE_BASE[floor], ground.func_177981_b(1 + floor * 8), rotation, seed + i * 977L + floor);
                  }

                  // The watch post corner depends on the slot's parity and multiple-of-3 status:
                  // slot 0 goes to (+32, +32), slot 1 to (-32, -32), slot 2 to (+32, -32) and slot
                  // 3 to (-32, +32).
                  BlockPos tower = ground.func_177982_a(i % 2 == 0 ? 32 : -32, 1, i % 3 == 0 ? 32 : -32);
                  buildMarineWatchPost(level, chunkPos, tower);
                  if (contains(chunkPos, x, z)) {
                     // Mob ids are taken modulo 8. Slot 0 spawns MARINE_MOBS[0] and [3]; slot 6
                     // spawns [6] and [9 mod 8 = 1].
                     spawnEntity(level, MARINE_MOBS[Math.floorMod(i, MARINE_MOBS.length)], ground.func_177981_b(2), seed + i * 31L);
                     spawnEntity(level, MARINE_MOBS[Math.floorMod(i + 3, MARINE_MOBS.length)], ground.func_177982_a(6, 2, -5), seed + i * 37L);
                  }
               }
            }
         }

         // Fixed at y 64 rather than terrain height, 360 blocks toward negative z from the centre.
         // The ±160 by ±60 test box is wider than the ±150 by ±54 area buildMarinefordHarbor
         // fills.
         BlockPos harbor = new BlockPos(island.centerX(), 64, island.centerZ() - 360);
         if (intersectsBox(chunkPos, harbor.func_177958_n() - 160, harbor.func_177952_p() - 60, harbor.func_177958_n() + 160, harbor.func_177952_p() + 60)) {
            buildMarinefordHarbor(level, chunkPos, harbor);
         }

      }
   }

   /**
    * The reject box runs -360..+330 in x and ±980 in z around the centre, enclosing the palace,
    * villa, plaza and avenue tables. Palaces and villas are built only where the ground is above
    * 143, so a slot on lower terrain stays empty. Palace rows are dx, dz, halfX, halfZ, height.
    * The test box adds 22 to each half size because the garden extends the footprint by 14 in x
    * and 12 in z.
    */
   private static void placeMariejois(ISeedReader level, ChunkPos chunkPos, IslandDefinition island, long seed) {
      if (intersectsBox(chunkPos, island.centerX() - 360, island.centerZ() - 980, island.centerX() + 330, island.centerZ() + 980)) {
         int[][] palaces = new int[][]{{0, 0, 44, 30, 26}, {-155, -210, 34, 24, 21}, {-155, 210, 34, 24, 21}, {145, -190, 32, 23, 20}, {145, 190, 32, 23, 20}, {170, 0, 34, 24, 22}, {-220, 0, 30, 22, 18}, {10, -520, 32, 23, 20}, {10, 520, 32, 23, 20}, {-190, -650, 28, 20, 18}, {-190, 650, 28, 20, 18}};

         for(int i = 0; i < palaces.length; ++i) {
            int x = island.centerX() + palaces[i][0];
            int z = island.centerZ() + palaces[i][1];
            int halfX = palaces[i][2] + 22;
            int halfZ = palaces[i][3] + 22;
            if (intersectsBox(chunkPos, x - halfX, z - halfZ, x + halfX, z + halfZ)) {
               BlockPos ground = groundPos(seed, x, z);
               if (ground.func_177956_o() > 143) {
                  // Both are built one block above the ground. The garden's half sizes are the
                  // palace's plus 14 and 12, so its filled band lies outside the palace's 8-block
                  // terrace.
                  buildMariejoisPalace(level, chunkPos, ground.func_177984_a(), palaces[i][2], palaces[i][3], palaces[i][4], i);
                  buildMariejoisGarden(level, chunkPos, ground.func_177984_a(), palaces[i][2] + 14, palaces[i][3] + 12, i);
                  if (contains(chunkPos, x, z)) {
                     // Villagers spawn only in the chunk holding the palace centre, with seeds
                     // stepping by 71 and 73 per index.
                     spawnEntity(level, VILLAGER, ground.func_177982_a(3, 2, 3), seed + i * 71L);
                     spawnEntity(level, VILLAGER, ground.func_177982_a(-3, 2, -3), seed + i * 73L);
                  }
               }
            }
         }

         // Villa rows are dx, dz, halfX, halfZ, height, arranged in mirrored pairs across z = 0.
         int[][] villas = new int[][]{{-285, -430, 16, 14, 12}, {-285, -250, 15, 13, 11}, {-285, 250, 15, 13, 11}, {-285, 430, 16, 14, 12}, {-90, -780, 18, 14, 12}, {90, -780, 18, 14, 12}, {-90, 780, 18, 14, 12}, {90, 780, 18, 14, 12}, {235, -480, 16, 13, 12}, {235, -310, 15, 12, 11}, {235, 310, 15, 12, 11}, {235, 480, 16, 13, 12}, {-20, -330, 15, 12, 11}, {-20, 330, 15, 12, 11}, {-245, -70, 14, 12, 11}, {-245, 70, 14, 12, 11}};

         for(int i = 0; i < villas.length; ++i) {
            int x = island.centerX() + villas[i][0];
            int z = island.centerZ() + villas[i][1];
            // A 10-block margin beyond the villa's half sizes covers its 5-block terrace and the
            // roof, which overhangs by 3.
            if (intersectsBox(chunkPos, x - villas[i][2] - 10, z - villas[i][3] - 10, x + villas[i][2] + 10, z + villas[i][3] + 10)) {
               BlockPos ground = groundPos(seed, x, z);
               if (ground.func_177956_o() > 143) {
                  buildMariejoisVilla(level, chunkPos, ground.func_177984_a(), villas[i][2], villas[i][3], villas[i][4], i);
               }
            }
         }

         // Called for every chunk inside the Mariejois box; each of these does its own tighter
         // chunk test.
         buildMariejoisGrandPlaza(level, chunkPos, island, seed);
         buildMariejoisAvenue(level, chunkPos, island, seed);
      }
   }

   /**
    * Four fixed floor heights come from baltigoLayers, independent of terrain. Each layer is built
    * only where baltigoLayerIntersects finds a part touching the chunk. The central shaft and the
    * four connectors run from the first floor (97, minus 2 for connectors) to 18 above the top
    * floor, 175 + 18 = 193. The shaft and connectors are built after the layers, so their air
    * cores cut through the floors.
    */
   private static void placeBaltigo(ISeedReader level, ChunkPos chunkPos, IslandDefinition island, long seed) {
      int[] layers = baltigoLayers();

      for(int layer = 0; layer < layers.length; ++layer) {
         if (baltigoLayerIntersects(chunkPos, island, layer)) {
            buildBaltigoLayer(level, chunkPos, island, layers[layer], layer, seed);
         }
      }

      if (intersectsBox(chunkPos, island.centerX() - 10, island.centerZ() - 10, island.centerX() + 10, island.centerZ() + 10)) {
         buildBaltigoCentralShaft(level, chunkPos, island, layers[0], layers[layers.length - 1] + 18);
      }

      for(int[] connector : baltigoConnectorOffsets(island)) {
         int x = island.centerX() + connector[0];
         int z = island.centerZ() + connector[1];
         if (intersectsBox(chunkPos, x - 6, z - 6, x + 6, z + 6)) {
            buildBaltigoVerticalConnector(level, chunkPos, new BlockPos(x, layers[0] - 2, z), layers[layers.length - 1] + 18);
         }
      }

   }

   /**
    * Four floors 26 blocks apart, lowest first. A new array is returned on each call.
    */
   private static int[] baltigoLayers() {
      return new int[]{97, 123, 149, 175};
   }

   /**
    * Returns true as soon as any bridge arm (half-width 4 covers the 7-wide deck), ring side, room
    * with a 2-block margin, bridge-end gate, lamp or the layer's chest column touches the chunk. The
    * gate, lamp and chest positions here must stay equal to those in buildBaltigoLayer.
    */
   private static boolean baltigoLayerIntersects(ChunkPos chunkPos, IslandDefinition island, int layer) {
      int centerX = island.centerX();
      int centerZ = island.centerZ();
      int bridgeLength = baltigoBridgeLength(island);
      int ring = baltigoRingRadius(island);
      // For radius 500, the bridge reaches 448 and each ring side lies 155 from the centre. So the
      // first test covers x ±448 and z ±4 around the centre, and the third covers the z = -155
      // side over x ±155.
      if (!intersectsBox(chunkPos, centerX - bridgeLength, centerZ - 4, centerX + bridgeLength, centerZ + 4) && !intersectsBox(chunkPos, centerX - 4, centerZ - bridgeLength, centerX + 4, centerZ + bridgeLength) && !intersectsBox(chunkPos, centerX - ring, centerZ - ring - 4, centerX + ring, centerZ - ring + 4) && !intersectsBox(chunkPos, centerX - ring, centerZ + ring - 4, centerX + ring, centerZ + ring + 4) && !intersectsBox(chunkPos, centerX - ring - 4, centerZ - ring, centerX - ring + 4, centerZ + ring) && !intersectsBox(chunkPos, centerX + ring - 4, centerZ - ring, centerX + ring + 4, centerZ + ring)) {
         for(int[] room : baltigoRooms(layer)) {
            int x = centerX + room[0];
            int z = centerZ + room[1];
            if (intersectsBox(chunkPos, x - room[2] - 2, z - room[3] - 2, x + room[2] + 2, z + room[3] + 2)) {
               return true;
            }
         }

         for(int[] gate : new int[][]{{bridgeLength, 0}, {-bridgeLength, 0}, {0, bridgeLength}, {0, -bridgeLength}}) {
            if (intersectsBox(chunkPos, centerX + gate[0] - 9, centerZ + gate[1] - 9, centerX + gate[0] + 9, centerZ + gate[1] + 9)) {
               return true;
            }
         }

         for(int[] lamp : new int[][]{{-150, 0}, {150, 0}, {0, -150}, {0, 150}, {-92, -92}, {92, 92}}) {
            if (contains(chunkPos, centerX + lamp[0], centerZ + lamp[1])) {
               return true;
            }
         }

         int chestX = centerX + (layer % 2 == 0 ? 18 : -18);
         int chestZ = centerZ + (layer % 2 == 0 ? -18 : 18);
         return contains(chunkPos, chestX, chestZ);
      } else {
         return true;
      }
   }

   /**
    * The bridge spans 0.9 of the radius, but at least 360, and is capped at radius - 52. Radius
    * 500 gives min(448, max(360, 450)) = 448. Radius 400 gives min(348, 360) = 348, so the cap
    * wins on smaller islands. A radius below 52 gives a negative length, and the bridge loops then
    * run no iterations.
    */
   private static int baltigoBridgeLength(IslandDefinition island) {
      return Math.min(island.radius() - 52, Math.max(360, (int)Math.round(island.radius() * 0.9D)));
   }

   /**
    * Radius 500 gives round(155.0) = 155; the ring is the square at that distance on each axis.
    */
   private static int baltigoRingRadius(IslandDefinition island) {
      return (int)Math.round(island.radius() * 0.31D);
   }

   /**
    * Four diagonal points at 0.13 of the radius. Radius 500 gives 65, so connectors stand at (±65,
    * ±65), inside the ring at 155.
    */
   private static int[][] baltigoConnectorOffsets(IslandDefinition island) {
      int offset = (int)Math.round(island.radius() * 0.13D);
      return new int[][]{{offset, offset}, {-offset, offset}, {offset, -offset}, {-offset, -offset}};
   }

   /**
    * An 80-block margin around the island is the first reject. The landing-pool test box runs from
    * west of the stream hole to past poolX, enclosing the builder's dx range of -56..108 from the
    * centre. Temples and houses follow, each with its own island and chunk tests.
    */
   private static void placeSkypiea(ISeedReader level, ChunkPos chunkPos, IslandDefinition island, long seed) {
      if (intersectsBox(chunkPos, island.centerX() - island.radius() - 80, island.centerZ() - island.radius() - 80, island.centerX() + island.radius() + 80, island.centerZ() + island.radius() + 80)) {
         int poolX = LegacySkypieaLayout.landingPoolX(island);
         if (intersectsBox(chunkPos, island.centerX() - LegacySkypieaLayout.STREAM_HOLE_RADIUS - 12, island.centerZ() - LegacySkypieaLayout.STREAM_HOLE_RADIUS - 12, poolX + LegacySkypieaLayout.STREAM_POOL_RADIUS + 14, island.centerZ() + LegacySkypieaLayout.STREAM_HOLE_RADIUS + 12)) {
            buildSkypieaLandingPool(level, chunkPos, island, seed);
         }

         // Rows are dx, dz, halfX, halfZ. The test box adds 8 to each half size.
         int[][] temples = new int[][]{{128, 86, 24, 18}, {0, 220, 18, 14}};

         for(int i = 0; i < temples.length; ++i) {
            int x = island.centerX() + temples[i][0];
            int z = island.centerZ() + temples[i][1];
            if (island.contains(x, z) && intersectsBox(chunkPos, x - temples[i][2] - 8, z - temples[i][3] - 8, x + temples[i][2] + 8, z + temples[i][3] + 8)) {
               // Built one block above the ground, with no minimum height, unlike the exploration
               // sites.
               BlockPos ground = groundPos(seed, x, z).func_177984_a();
               buildSkypieaTemple(level, chunkPos, ground, temples[i][2], temples[i][3], seed + i * 281L);
            }
         }

         int[][] houses = new int[][]{{-150, 82}, {-118, -126}, {128, -155}, {226, -42}, {-238, -18}, {46, 312}};

         for(int i = 0; i < houses.length; ++i) {
            int x = island.centerX() + houses[i][0];
            int z = island.centerZ() + houses[i][1];
            // Houses are skipped where LegacySkypieaLayout marks the stream hole, and need only a
            // ±10 square touching the chunk.
            if (island.contains(x, z) && !LegacySkypieaLayout.isStreamHole(island, x, z) && intersectsBox(chunkPos, x - 10, z - 10, x + 10, z + 10)) {
               BlockPos ground = groundPos(seed, x, z).func_177984_a();
               buildSkypieaCloudHouse(level, chunkPos, ground, seed + i * 337L);
               if (contains(chunkPos, x, z)) {
                  // Spawn seeds step by 541 and 547 per house, and only the chunk holding the
                  // house centre spawns.
                  spawnEntity(level, new ResourceLocation("mineminenomi", "skypiean_civilian"), ground.func_177984_a(), seed + i * 541L);
                  spawnEntity(level, new ResourceLocation("mineminenomi", "skypiean_trader"), ground.func_177982_a(2, 1, 1), seed + i * 547L);
               }
            }
         }

      }
   }

   /**
    * Only chunks within ±3300 of the origin are considered. A base is skipped where
    * isReverseChannel holds at its centre. All bases share one fixed salt and differ by index.
    * Floors sit at terrain + 1, capped at 180; the watch tower sits at terrain + 1 at its own
    * column, capped at 220.
    */
   private static void placeReverseMarineBases(ISeedReader level, TemplateManager templates, ChunkPos chunkPos, long seed) {
      if (intersectsBox(chunkPos, -3300, -3300, 3300, 3300)) {

         for(int base = 0; base < REVERSE_BASES.length; ++base) {
            int x = REVERSE_BASES[base][0];
            int z = REVERSE_BASES[base][1];
            if (!OnePieceGeography.isReverseChannel(x, z)) {
               Rotation rotation = rotation(seed, 1296126537, base, 0);
               int baseY = Math.min(180, LegacyStructureGeography.terrainHeight(seed, x, z) + 1);

               BlockPos pos;
               for(int floor = 0; floor < MARINE_BASE.length; ++floor) {
                  pos = new BlockPos(x, baseY + floor * 8, z);
                  placeTemplate(level, templates, chunkPos, MARINE_BASE[floor], pos, rotation, seed + base * 97L + floor);
               }

               // Towers stand 90 blocks farther from the origin on each axis. x = -455 puts the
               // tower at -545, z = 2180 at 2270, and x = 0 counts as positive and gets +90.
               int towerX = x + (x == 0 ? 90 : (x > 0 ? 90 : -90));
               int towerZ = z + (z == 0 ? 90 : (z > 0 ? 90 : -90));
               placeTemplate(level, templates, chunkPos, new ResourceLocation("mineminenomi", "marine/watch_tower"), new BlockPos(towerX, Math.min(220, LegacyStructureGeography.terrainHeight(seed, towerX, towerZ) + 1), towerZ), rotation, seed + base * 193L);

               for(int mobs = 0; mobs < MARINE_MOB_TEMPLATES.length; ++mobs) {
                  // The four mobs stand at x - 14, x, x + 14 and x + 28, alternating z + 16 and z
                  // - 16. Each spawns only if its own column is in this chunk, at terrain + 2
                  // capped at 220.
                  int mobX = x + (mobs - 1) * 14;
                  int mobZ = z + (mobs % 2 == 0 ? 16 : -16);
                  if (contains(chunkPos, mobX, mobZ)) {
                     pos = new BlockPos(mobX, Math.min(220, LegacyStructureGeography.terrainHeight(seed, mobX, mobZ) + 2), mobZ);
                     // Mob ids rotate with the base index: base 5 with mobs 0..3 takes indices 5,
                     // 6, 7 and 0.
                     spawnEntity(level, MARINE_MOBS[Math.floorMod(base + mobs, MARINE_MOBS.length)], pos, seed + base * 409L + mobs);
                  }
               }
            }
         }

      }
   }

   /**
    * Everything is anchored by LegacyFishmanStructureLayout. The dome test gates the plaza, every
    * house and the hot stream platform together, and each builder still clips to the chunk through
    * setBlock. House seeds step by 251 per index, villager seeds by 503 and 509.
    */
   private static void placeFishmanIsland(ISeedReader level, ChunkPos chunkPos, long seed) {
      if (LegacyFishmanStructureLayout.domeIntersectsChunk(chunkPos.func_180334_c(), chunkPos.func_180333_d(), chunkPos.func_180332_e(), chunkPos.func_180330_f())) {
         int centerX = LegacyFishmanStructureLayout.domeCenterX();
         int centerZ = LegacyFishmanStructureLayout.domeCenterZ();
         // The plaza floor sits one above the fishman floor height at the dome centre.
         BlockPos plaza = new BlockPos(centerX, LegacyFishmanStructureLayout.fishmanFloorHeight(seed, centerX, centerZ) + 1, centerZ);
         buildFishmanPlaza(level, chunkPos, plaza, seed);
         int index = 0;

         for(BlockPos anchor : LegacyFishmanStructureLayout.villageAnchors(seed)) {
            buildFishmanHouse(level, chunkPos, anchor, seed + index * 251L);
            if (contains(chunkPos, anchor.func_177958_n(), anchor.func_177952_p())) {
               spawnEntity(level, VILLAGER, anchor.func_177984_a(), seed + index * 503L);
               spawnEntity(level, VILLAGER, anchor.func_177982_a(2, 1, 1), seed + index * 509L);
            }
            ++index;
         }

         BlockPos stream = new BlockPos(LegacyFishmanStructureLayout.hotStreamX(), LegacyFishmanStructureLayout.fishmanFloorHeight(seed, LegacyFishmanStructureLayout.hotStreamX(), LegacyFishmanStructureLayout.hotStreamZ()) + 1, LegacyFishmanStructureLayout.hotStreamZ());
         buildHotStreamPlatform(level, chunkPos, stream);
      }
   }

   /**
    * A disc of radius 18 (dist <= 324) whose rim, dist above 225 (beyond radius 15), uses the
    * foundation block. Posts stand where both offsets are multiples of 8 and 55 < dist < 260. (8,
    * 0) at 64, (8, 8) at 128 and (16, 0) at 256 qualify; (16, 8) at 320 and the centre at 0 do
    * not.
    */
   private static void buildFishmanPlaza(ISeedReader level, ChunkPos chunkPos, BlockPos center, long seed) {
      // Cleared before the floor and its posts so nothing generated earlier blocks the plaza and
      // the posts stay; radius 17, seven blocks high.
      clearAbove(level, chunkPos, center, 17, 7);
      for(int dx = -18; dx <= 18; ++dx) {
         for(int dz = -18; dz <= 18; ++dz) {
            int dist = dx * dx + dz * dz;
            if (dist <= 324) {
               BlockPos pos = center.func_177982_a(dx, 0, dz);
               BlockState top = dist > 225 ? Blocks.field_180397_cI.func_176223_P() : Blocks.field_196779_gQ.func_176223_P();
               placeSupported(level, chunkPos, pos, top, Blocks.field_180397_cI.func_176223_P());
               if (Math.abs(dx) % 8 == 0 && Math.abs(dz) % 8 == 0 && dist > 55 && dist < 260) {
                  setBlock(level, chunkPos, pos.func_177984_a(), Blocks.field_180398_cJ.func_176223_P());
               }
            }
         }
      }

      // The chest stands 4 blocks toward +z from the centre, one above the floor, with a fixed
      // offset of 71 on the seed.
      placeLootChest(level, chunkPos, center.func_177982_a(0, 1, 4), FRUIT_CACHE_LOOT, seed + 71L);

      // Lamps stand 14 out on the axes, inside the rim.
      for(int[] lamp : new int[][]{{-14, 0}, {14, 0}, {0, -14}, {0, 14}}) {
         buildGlowstoneLamp(level, chunkPos, center.func_177982_a(lamp[0], 1, lamp[1]));
      }

   }

   /**
    * A 13x11 footprint: a supported floor, walls up to y 4 and a roof layer at y 5 over every
    * floor column. The -z wall has a doorway 3 wide and 2 high at |dx| <= 1. Interior columns are
    * set to air, so earlier blocks there are removed.
    */
   private static void buildFishmanHouse(ISeedReader level, ChunkPos chunkPos, BlockPos center, long seed) {
      int halfX = 6;
      int halfZ = 5;

      for(int dx = -halfX; dx <= halfX; ++dx) {
         for(int dz = -halfZ; dz <= halfZ; ++dz) {
            BlockPos floor = center.func_177982_a(dx, 0, dz);
            placeSupported(level, chunkPos, floor, Blocks.field_196779_gQ.func_176223_P(), Blocks.field_180397_cI.func_176223_P());
            boolean wall = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;

            for(int y = 1; y <= 4; ++y) {
               BlockPos pos = floor.func_177981_b(y);
               if (wall && (dz != -halfZ || Math.abs(dx) > 1 || y > 2)) {
                  // y 2 of each z wall takes the second block except at the corners. On the -z
                  // wall the doorway takes precedence at |dx| <= 1.
                  if (y == 2 && Math.abs(dx) != halfX && Math.abs(dz) == halfZ) {
                     setBlock(level, chunkPos, pos, Blocks.field_150359_w.func_176223_P());
                  } else {
                     setBlock(level, chunkPos, pos, Blocks.field_180397_cI.func_176223_P());
                  }
               } else {
                  setBlock(level, chunkPos, pos, Blocks.field_150350_a.func_176223_P());
               }
            }

            if (Math.abs(dx) <= halfX + 1 && Math.abs(dz) <= halfZ + 1) {
               setBlock(level, chunkPos, center.func_177982_a(dx, 5, dz), Blocks.field_196781_gR.func_176223_P());
            }
         }
      }

      // The chest and the lamp are set after the walls, at opposite interior positions, so neither
      // is overwritten.
      placeLootChest(level, chunkPos, center.func_177982_a(3, 1, 2), PIRATE_SUPPLIES_LOOT, seed + 17L);
      buildGlowstoneLamp(level, chunkPos, center.func_177982_a(-3, 1, -2));
   }

   /**
    * Lays a ring between radius 7 (dist 49) and 10 (dist 100), with the accent block wherever
    * variant(dx, dz, 5) is 0. clearAbove runs afterwards but only from y 1 up, so the ring at y 0
    * stays.
    */
   private static void buildHotStreamPlatform(ISeedReader level, ChunkPos chunkPos, BlockPos center) {
      for(int dx = -10; dx <= 10; ++dx) {
         for(int dz = -10; dz <= 10; ++dz) {
            int dist = dx * dx + dz * dz;
            if (dist <= 100 && dist >= 49) {
               placeSupported(level, chunkPos, center.func_177982_a(dx, 0, dz), variant(dx, dz, 5) == 0 ? Blocks.field_180398_cJ.func_176223_P() : Blocks.field_196781_gR.func_176223_P(), Blocks.field_180397_cI.func_176223_P());
            }
         }
      }

      clearAbove(level, chunkPos, center, 11, 5);
   }

   /**
    * A 69x61 pad. The stripes shift by 3 per slot index in x (mod 9) and repeat every 11 in z; the
    * border ring takes a third block. clearAbove uses radius 36, so the pad's corners, for example
    * (34, 30) at distance about 45, are not cleared.
    */
   private static void buildMarinefordParadePad(ISeedReader level, ChunkPos chunkPos, BlockPos center, int index) {
      for(int dx = -34; dx <= 34; ++dx) {
         for(int dz = -30; dz <= 30; ++dz) {
            boolean stripe = Math.floorMod(dx + index * 3, 9) == 0 || Math.floorMod(dz, 11) == 0;
            BlockState top = stripe ? Blocks.field_196657_h.func_176223_P() : Blocks.field_196579_bG.func_176223_P();
            if (Math.abs(dx) == 34 || Math.abs(dz) == 30) {
               top = Blocks.field_196696_di.func_176223_P();
            }

            placeSupported(level, chunkPos, center.func_177982_a(dx, 0, dz), top, Blocks.field_150348_b.func_176223_P());
         }
      }

      // Clears up to 16 above after the pad, so the pad itself stays.
      clearAbove(level, chunkPos, center, 36, 16);

      // The posts start at -34 and step by 8, so they run -34, -26, ..., 30 and never reach +34;
      // along z they run -30, -22, ..., 26.
      for(int dx = -34; dx <= 34; dx += 8) {
         setBlock(level, chunkPos, center.func_177982_a(dx, 1, -30), Blocks.field_150411_aY.func_176223_P());
         setBlock(level, chunkPos, center.func_177982_a(dx, 1, 30), Blocks.field_150411_aY.func_176223_P());
      }

      for(int dz = -30; dz <= 30; dz += 8) {
         setBlock(level, chunkPos, center.func_177982_a(-34, 1, dz), Blocks.field_150411_aY.func_176223_P());
         setBlock(level, chunkPos, center.func_177982_a(34, 1, dz), Blocks.field_150411_aY.func_176223_P());
      }

   }

   /**
    * A 9x9 post, 12 high. The interior from y 1 to 9 is air, y 10 and 11 form a solid cap over the
    * whole square, and the walls take the second block on y 0, 4 and 8. One more block sits at y
    * 12. The interior at y 0 is left untouched.
    */
   private static void buildMarineWatchPost(ISeedReader level, ChunkPos chunkPos, BlockPos base) {
      for(int dx = -4; dx <= 4; ++dx) {
         for(int dz = -4; dz <= 4; ++dz) {
            for(int y = 0; y <= 11; ++y) {
               boolean wall = Math.abs(dx) == 4 || Math.abs(dz) == 4;
               BlockPos pos = base.func_177982_a(dx, y, dz);
               if (!wall && y > 0 && y < 10) {
                  setBlock(level, chunkPos, pos, Blocks.field_150350_a.func_176223_P());
               } else if (y == 10 || y == 11) {
                  setBlock(level, chunkPos, pos, Blocks.field_196696_di.func_176223_P());
               } else if (wall) {
                  setBlock(level, chunkPos, pos, y % 4 == 0 ? Blocks.field_196579_bG.func_176223_P() : Blocks.field_196696_di.func_176223_P());
               }
            }
         }
      }

      setBlock(level, chunkPos, base.func_177981_b(12), Blocks.field_180398_cJ.func_176223_P());
   }

   /**
    * The deck spans dx ±150 and dz ±12, clamped to the chunk. In the middle band, |dz| <= 8, each
    * 45-block stretch leaves a 15-wide gap where |dx| mod 45 is 30..44; the outer rows, |dz| > 8,
    * stay continuous. Piers at dx -130, -65, 0, 65 and 130 run over the full ±54 z range.
    */
   private static void buildMarinefordHarbor(ISeedReader level, ChunkPos chunkPos, BlockPos center) {
      int minDx = Math.max(-150, chunkPos.func_180334_c() - center.func_177958_n());
      int maxDx = Math.min(150, chunkPos.func_180332_e() - center.func_177958_n());
      int minDz = Math.max(-54, chunkPos.func_180333_d() - center.func_177952_p());
      int maxDz = Math.min(54, chunkPos.func_180330_f() - center.func_177952_p());

      for(int dx = minDx; dx <= maxDx; ++dx) {
         for(int dz = Math.max(-12, minDz); dz <= Math.min(12, maxDz); ++dz) {
            if (Math.abs(dx) % 45 < 30 || Math.abs(dz) > 8) {
               setBlock(level, chunkPos, center.func_177982_a(dx, 0, dz), Blocks.field_196579_bG.func_176223_P());
               setBlock(level, chunkPos, center.func_177982_a(dx, -1, dz), Blocks.field_150348_b.func_176223_P());
            }
         }
      }

      for(int dx = -130; dx <= 130; dx += 65) {
         // A pier is laid only when its own x column falls inside the chunk, since its z loop has
         // no x clamp.
         if (center.func_177958_n() + dx >= chunkPos.func_180334_c() && center.func_177958_n() + dx <= chunkPos.func_180332_e()) {
            for(int dz = minDz; dz <= maxDz; ++dz) {
               setBlock(level, chunkPos, center.func_177982_a(dx, 0, dz), Blocks.field_196662_n.func_176223_P());
               // Tested on the signed offset; Java's % leaves -8 % 8 at 0, so posts fall at ...,
               // -8, 0, 8, ... on both sides.
               if (dz % 8 == 0) {
                  setBlock(level, chunkPos, center.func_177982_a(dx, 1, dz), Blocks.field_180407_aO.func_176223_P());
               }
            }
         }
      }

   }

   /**
    * The order is terrace, clearing, shell, columns, roof and chest. The clear box (half sizes +
    * 4, up to height + 9) comes after the terrace so it cannot remove it, and before the shell so
    * it does not erase it. The terrace is 8 wider than the walls. Interior floor and ceiling rows
    * are solid and the rest of the interior is air.
    */
   private static void buildMariejoisPalace(ISeedReader level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, int height, int index) {
      for(int dx = -halfX - 8; dx <= halfX + 8; ++dx) {
         for(int dz = -halfZ - 8; dz <= halfZ + 8; ++dz) {
            boolean border = Math.abs(dx) == halfX + 8 || Math.abs(dz) == halfZ + 8;
            BlockState top = border ? Blocks.field_150340_R.func_176223_P() : Blocks.field_196581_bI.func_176223_P();
            placeSupported(level, chunkPos, center.func_177982_a(dx, 0, dz), top, Blocks.field_150371_ca.func_176223_P());
         }
      }

      clearBox(level, chunkPos, center.func_177982_a(-halfX - 4, 1, -halfZ - 4), center.func_177982_a(halfX + 4, height + 9, halfZ + 4));

      int dz;
      BlockPos pos;
      for(int dx = -halfX; dx <= halfX; ++dx) {
         for(dz = -halfZ; dz <= halfZ; ++dz) {
            boolean wall = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;

            for(int y = 1; y <= height; ++y) {
               pos = center.func_177982_a(dx, y, dz);
               if (!wall) {
                  if (y != 1 && y != height) {
                     setBlock(level, chunkPos, pos, Blocks.field_150350_a.func_176223_P());
                  } else {
                     setBlock(level, chunkPos, pos, Blocks.field_196581_bI.func_176223_P());
                  }
               } else if (y % 5 == 2 && Math.abs(dx) < halfX - 3 && Math.abs(dz) == halfZ) {
                  setBlock(level, chunkPos, pos, Blocks.field_196807_gj.func_176223_P());
               } else if (y % 6 == 0) {
                  setBlock(level, chunkPos, pos, Blocks.field_150340_R.func_176223_P());
               } else {
                  setBlock(level, chunkPos, pos, Blocks.field_150371_ca.func_176223_P());
               }
            }
         }
      }

      // Columns stand 3 outside the walls, spaced max(8, half / 2). halfX 44 gives 22, so dx -44,
      // -22, 0, 22, 44; halfX 28 gives 14. A column is height + 3 blocks tall, because
      // buildMariejoisColumn counts 0..height inclusive.
      for(int dx = -halfX; dx <= halfX; dx += Math.max(8, halfX / 2)) {
         buildMariejoisColumn(level, chunkPos, center.func_177982_a(dx, 1, -halfZ - 3), height + 2);
         buildMariejoisColumn(level, chunkPos, center.func_177982_a(dx, 1, halfZ + 3), height + 2);
      }

      for(dz = -halfZ; dz <= halfZ; dz += Math.max(8, halfZ / 2)) {
         buildMariejoisColumn(level, chunkPos, center.func_177982_a(-halfX - 3, 1, dz), height + 2);
         buildMariejoisColumn(level, chunkPos, center.func_177982_a(halfX + 3, 1, dz), height + 2);
      }

      // The roof overhangs the walls by 5 on each side, and the palace index shifts its variant
      // pattern.
      buildMariejoisRoof(level, chunkPos, center.func_177981_b(height + 1), halfX + 5, halfZ + 5, index);
      // The loot seed is a fixed constant plus the palace index, not the world seed, so a given
      // palace slot gets the same chest seed in every world.
      placeLootChest(level, chunkPos, center.func_177982_a(0, 2, 0), FRUIT_CACHE_LOOT, 5566821089055231817L + index);
   }

   /**
    * Heights 0, 5, 10, ... take the accent block.
    */
   private static void buildMariejoisColumn(ISeedReader level, ChunkPos chunkPos, BlockPos base, int height) {
      for(int y = 0; y <= height; ++y) {
         setBlock(level, chunkPos, base.func_177981_b(y), y % 5 == 0 ? Blocks.field_150340_R.func_176223_P() : Blocks.field_196770_fj.func_176223_P());
      }

   }

   /**
    * Six stepped layers, each 3 narrower per side. A palace of half size 44 gets a roof half size
    * of 49, so its layers run 49, 46, ..., 34. Layers 0..4 are outline rings only; layer 5 is
    * filled entirely with the accent block. A negative layer size makes its loops run no
    * iterations. A single block goes at y 7.
    */
   private static void buildMariejoisRoof(ISeedReader level, ChunkPos chunkPos, BlockPos base, int halfX, int halfZ, int index) {
      for(int layer = 0; layer <= 5; ++layer) {
         int lx = halfX - layer * 3;
         int lz = halfZ - layer * 3;

         for(int dx = -lx; dx <= lx; ++dx) {
            for(int dz = -lz; dz <= lz; ++dz) {
               if (Math.abs(dx) == lx || Math.abs(dz) == lz || layer >= 5) {
                  BlockState state = layer != 5 && variant(dx + index, dz, 7) != 0 ? Blocks.field_196581_bI.func_176223_P() : Blocks.field_150340_R.func_176223_P();
                  setBlock(level, chunkPos, base.func_177982_a(dx, layer, dz), state);
               }
            }
         }
      }

      setBlock(level, chunkPos, base.func_177981_b(7), Blocks.field_180398_cJ.func_176223_P());
   }

   /**
    * Fills only a 5-wide band inside the outer edge, leaving the middle for the palace. Planters
    * stand every 16 blocks, starting 8 in from each edge. For a palace of 44 by 30, the garden is
    * 58 by 42, with planters at dx -50, -34, ..., 46 and dz -34, -18, ..., 30.
    */
   private static void buildMariejoisGarden(ISeedReader level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, int index) {
      for(int dx = -halfX; dx <= halfX; ++dx) {
         for(int dz = -halfZ; dz <= halfZ; ++dz) {
            if (Math.abs(dx) > halfX - 5 || Math.abs(dz) > halfZ - 5) {
               BlockState state = variant(dx + index, dz, 9) == 0 ? Blocks.field_180398_cJ.func_176223_P() : Blocks.field_150371_ca.func_176223_P();
               setBlock(level, chunkPos, center.func_177982_a(dx, 1, dz), state);
            }
         }
      }

      for(int dx = -halfX + 8; dx <= halfX - 8; dx += 16) {
         for(int dz = -halfZ + 8; dz <= halfZ - 8; dz += 16) {
            setBlock(level, chunkPos, center.func_177982_a(dx, 1, dz), Blocks.field_196642_W.func_176223_P());
            setBlock(level, chunkPos, center.func_177982_a(dx, 2, dz), Blocks.field_150426_aN.func_176223_P());
         }
      }

   }

   /**
    * The same sequence as a palace on a smaller scale: a 5-block terrace, a clear box (half sizes
    * + 1, up to height + 5), walls with windows on y mod 4 == 2 and bands on y mod 5 == 0, then a
    * roof overhanging by 3. The roof index is offset by 31, which shifts its variant pattern away
    * from the palace with the same index.
    */
   private static void buildMariejoisVilla(ISeedReader level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, int height, int index) {
      for(int dx = -halfX - 5; dx <= halfX + 5; ++dx) {
         for(int dz = -halfZ - 5; dz <= halfZ + 5; ++dz) {
            boolean border = Math.abs(dx) == halfX + 5 || Math.abs(dz) == halfZ + 5;
            BlockState top = !border && variant(dx + index, dz, 11) != 0 ? Blocks.field_196581_bI.func_176223_P() : Blocks.field_150340_R.func_176223_P();
            placeSupported(level, chunkPos, center.func_177982_a(dx, 0, dz), top, Blocks.field_150371_ca.func_176223_P());
         }
      }

      clearBox(level, chunkPos, center.func_177982_a(-halfX - 1, 1, -halfZ - 1), center.func_177982_a(halfX + 1, height + 5, halfZ + 1));

      int dz;
      BlockPos pos;
      for(int dx = -halfX; dx <= halfX; ++dx) {
         for(dz = -halfZ; dz <= halfZ; ++dz) {
            boolean wall = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;

            for(int y = 1; y <= height; ++y) {
               pos = center.func_177982_a(dx, y, dz);
               if (!wall) {
                  setBlock(level, chunkPos, pos, y != 1 && y != height ? Blocks.field_150350_a.func_176223_P() : Blocks.field_196581_bI.func_176223_P());
               } else if (y % 4 == 2 && Math.abs(dx) < halfX - 2 && Math.abs(dz) == halfZ) {
                  setBlock(level, chunkPos, pos, Blocks.field_196807_gj.func_176223_P());
               } else {
                  setBlock(level, chunkPos, pos, y % 5 == 0 ? Blocks.field_150340_R.func_176223_P() : Blocks.field_150371_ca.func_176223_P());
               }
            }
         }
      }

      buildMariejoisRoof(level, chunkPos, center.func_177981_b(height + 1), halfX + 3, halfZ + 3, index + 31);
      setBlock(level, chunkPos, center.func_177982_a(0, height + 8, 0), Blocks.field_180398_cJ.func_176223_P());
   }

   /**
    * An ellipse with semi-axes 104 in x and 76 in z (10816 = 104², 5776 = 76²), clamped to the
    * chunk. Each column sits at terrain + 1, so the plaza follows the ground instead of being
    * flat. The ring beyond oval 0.86 and two 7-wide cross paths along the axes take the accent
    * block. Blocks go one above the floor near the axes at |dx| = 58 or |dz| = 42, and in the
    * corners of the 19x19 square outside the diamond |dx| + |dz| <= 8.
    */
   private static void buildMariejoisGrandPlaza(ISeedReader level, ChunkPos chunkPos, IslandDefinition island, long seed) {
      int centerX = island.centerX();
      int centerZ = island.centerZ();
      if (intersectsBox(chunkPos, centerX - 112, centerZ - 112, centerX + 112, centerZ + 112)) {
         int minDx = Math.max(-104, chunkPos.func_180334_c() - centerX);
         int maxDx = Math.min(104, chunkPos.func_180332_e() - centerX);
         int minDz = Math.max(-104, chunkPos.func_180333_d() - centerZ);
         int maxDz = Math.min(104, chunkPos.func_180330_f() - centerZ);

         for(int dx = minDx; dx <= maxDx; ++dx) {
            for(int dz = minDz; dz <= maxDz; ++dz) {
               double oval = (dx * dx) / 10816.0D + (dz * dz) / 5776.0D;
               if (!(oval > 1.0D)) {
                  int x = centerX + dx;
                  int z = centerZ + dz;
                  int y = LegacyStructureGeography.terrainHeight(seed, x, z) + 1;
                  boolean ring = oval > 0.86D || Math.abs(dx) <= 3 || Math.abs(dz) <= 3;
                  BlockState state = !ring && variant(dx, dz, 13) != 0 ? Blocks.field_196581_bI.func_176223_P() : Blocks.field_150340_R.func_176223_P();
                  placeSupported(level, chunkPos, new BlockPos(x, y, z), state, Blocks.field_150371_ca.func_176223_P());
                  if (Math.abs(dx) == 58 && Math.abs(dz) <= 4 || Math.abs(dz) == 42 && Math.abs(dx) <= 4) {
                     setBlock(level, chunkPos, new BlockPos(x, y + 1, z), Blocks.field_180398_cJ.func_176223_P());
                  }

                  if (Math.abs(dx) <= 9 && Math.abs(dz) <= 9 && Math.abs(dx) + Math.abs(dz) > 8) {
                     setBlock(level, chunkPos, new BlockPos(x, y + 1, z), Blocks.field_150355_j.func_176223_P());
                  }
               }
            }
         }

         // The central column starts two above the terrain at the exact centre and is 19 blocks
         // tall, with a separate top block at 20. It is written for every chunk that passes the
         // plaza test, and setBlock keeps only the chunk holding the centre column.
         BlockPos center = new BlockPos(centerX, LegacyStructureGeography.terrainHeight(seed, centerX, centerZ) + 2, centerZ);

         for(int y = 0; y <= 18; ++y) {
            setBlock(level, chunkPos, center.func_177981_b(y), y % 5 == 0 ? Blocks.field_150340_R.func_176223_P() : Blocks.field_196770_fj.func_176223_P());
         }

         setBlock(level, chunkPos, center.func_177981_b(20), Blocks.field_150426_aN.func_176223_P());
      }
   }

   /**
    * A 49-wide road along z through the centre, from centre - 650 to centre + 650, clamped to the
    * chunk. Each row takes the terrain height at the centre column, so a row is level across its
    * width. Edge columns and rows with z % 32 == 0 take the accent block, and lamps stand 30 out
    * where z % 24 == 0. Absolute z sets the pattern, so it is tied to the world and not to the
    * island.
    */
   private static void buildMariejoisAvenue(ISeedReader level, ChunkPos chunkPos, IslandDefinition island, long seed) {
      if (intersectsBox(chunkPos, island.centerX() - 32, island.centerZ() - 660, island.centerX() + 32, island.centerZ() + 660)) {
         int minZ = Math.max(island.centerZ() - 650, chunkPos.func_180333_d());
         int maxZ = Math.min(island.centerZ() + 650, chunkPos.func_180330_f());

         for(int z = minZ; z <= maxZ; ++z) {
            int y = LegacyStructureGeography.terrainHeight(seed, island.centerX(), z) + 1;
            BlockPos center = new BlockPos(island.centerX(), y, z);

            for(int dx = -24; dx <= 24; ++dx) {
               BlockState state = Math.abs(dx) == 24 || z % 32 == 0 ? Blocks.field_150340_R.func_176223_P() : Blocks.field_196581_bI.func_176223_P();
               placeSupported(level, chunkPos, center.func_177982_a(dx, 0, 0), state, Blocks.field_150371_ca.func_176223_P());
            }

            if (z % 24 == 0) {
               buildGlowstoneLamp(level, chunkPos, center.func_177982_a(-30, 1, 0));
               buildGlowstoneLamp(level, chunkPos, center.func_177982_a(30, 1, 0));
            }
         }

      }
   }

   /**
    * Lays the two 7-wide bridges, the ring, the gates, rooms, lamps and chest for one floor at
    * floorY. The bridge loops are clamped to the chunk's span, so a long bridge costs only its
    * in-chunk length. The layer index also feeds block variants, mirrors the room x offsets and
    * picks the chest side, so adjacent floors differ.
    */
   private static void buildBaltigoLayer(ISeedReader level, ChunkPos chunkPos, IslandDefinition island, int floorY, int layer, long seed) {
      BlockPos center = new BlockPos(island.centerX(), floorY, island.centerZ());
      int bridgeLength = baltigoBridgeLength(island);

      for(int offset = Math.max(-bridgeLength, chunkPos.func_180334_c() - center.func_177958_n()); offset <= Math.min(bridgeLength, chunkPos.func_180332_e() - center.func_177958_n()); ++offset) {
         for(int width = -3; width <= 3; ++width) {
            setBlock(level, chunkPos, center.func_177982_a(offset, 0, width), baltigoBridgeState(offset, width, layer));
         }
      }

      for(int offset = Math.max(-bridgeLength, chunkPos.func_180333_d() - center.func_177952_p()); offset <= Math.min(bridgeLength, chunkPos.func_180330_f() - center.func_177952_p()); ++offset) {
         for(int width = -3; width <= 3; ++width) {
            setBlock(level, chunkPos, center.func_177982_a(width, 0, offset), baltigoBridgeState(offset, width, layer));
         }
      }

      buildBaltigoRing(level, chunkPos, center, island, layer);

      // Gates sit at the four bridge ends, each tested with its own ±9 box, the same box
      // baltigoLayerIntersects uses.
      for(int[] gate : new int[][]{{bridgeLength, 0}, {-bridgeLength, 0}, {0, bridgeLength}, {0, -bridgeLength}}) {
         if (intersectsBox(chunkPos, center.func_177958_n() + gate[0] - 9, center.func_177952_p() + gate[1] - 9, center.func_177958_n() + gate[0] + 9, center.func_177952_p() + gate[1] + 9)) {
            buildBaltigoExteriorGate(level, chunkPos, center.func_177982_a(gate[0], 0, gate[1]), gate[0], gate[1], layer);
         }
      }

      for(int[] room : baltigoRooms(layer)) {
         BlockPos roomCenter = center.func_177982_a(room[0], 0, room[1]);
         if (intersectsBox(chunkPos, roomCenter.func_177958_n() - room[2] - 2, roomCenter.func_177952_p() - room[3] - 2, roomCenter.func_177958_n() + room[2] + 2, roomCenter.func_177952_p() + room[3] + 2)) {
            buildBaltigoRoom(level, chunkPos, roomCenter, room[2], room[3], layer);
            if (contains(chunkPos, roomCenter.func_177958_n(), roomCenter.func_177952_p())) {
               spawnEntity(level, VILLAGER, roomCenter.func_177982_a(2, 1, 1), seed + layer * 101L + room[0]);
            }
         }
      }

      for(int[] lamp : new int[][]{{-150, 0}, {150, 0}, {0, -150}, {0, 150}, {-92, -92}, {92, 92}}) {
         if (contains(chunkPos, center.func_177958_n() + lamp[0], center.func_177952_p() + lamp[1])) {
            buildGlowstoneLamp(level, chunkPos, center.func_177982_a(lamp[0], 1, lamp[1]));
         }
      }

      // Even layers put the chest at (18, -18) and odd layers at (-18, 18), matching
      // baltigoLayerIntersects. Layer 2's loot seed is seed + 1082.
      BlockPos chest = center.func_177982_a(layer % 2 == 0 ? 18 : -18, 1, layer % 2 == 0 ? -18 : 18);
      if (contains(chunkPos, chest.func_177958_n(), chest.func_177952_p())) {
         placeLootChest(level, chunkPos, chest, FRUIT_CACHE_LOOT, seed + layer * 541L);
      }

   }

   /**
    * Columns with |width| == 3 form the rails. Inside them, variant(offset, width + layer, 7) == 0
    * picks the accent block, so the pattern changes along the bridge and shifts with the layer.
    */
   private static BlockState baltigoBridgeState(int offset, int width, int layer) {
      return Math.abs(width) == 3 ? Blocks.field_222413_lB.func_176223_P() : (variant(offset, width + layer, 7) == 0 ? Blocks.field_180398_cJ.func_176223_P() : Blocks.field_196657_h.func_176223_P());
   }

   /**
    * A square ring, not a circle: two 7-wide sides at z = ±ring spanning x ±ring, and two at x =
    * ±ring spanning z ±ring. Each side is clamped to the chunk like the bridges.
    */
   private static void buildBaltigoRing(ISeedReader level, ChunkPos chunkPos, BlockPos center, IslandDefinition island, int layer) {
      int ring = baltigoRingRadius(island);

      int offset;
      for(offset = Math.max(-ring, chunkPos.func_180334_c() - center.func_177958_n()); offset <= Math.min(ring, chunkPos.func_180332_e() - center.func_177958_n()); ++offset) {
         for(int width = -3; width <= 3; ++width) {
            setBlock(level, chunkPos, center.func_177982_a(offset, 0, ring + width), baltigoBridgeState(offset, width, layer));
            setBlock(level, chunkPos, center.func_177982_a(offset, 0, -ring + width), baltigoBridgeState(offset, width, layer));
         }
      }

      for(offset = Math.max(-ring, chunkPos.func_180333_d() - center.func_177952_p()); offset <= Math.min(ring, chunkPos.func_180330_f() - center.func_177952_p()); ++offset) {
         for(int width = -3; width <= 3; ++width) {
            setBlock(level, chunkPos, center.func_177982_a(ring + width, 0, offset), baltigoBridgeState(offset, width, layer));
            setBlock(level, chunkPos, center.func_177982_a(-ring + width, 0, offset), baltigoBridgeState(offset, width, layer));
         }
      }

   }

   /**
    * Only whether directionX or directionZ is zero sets the shape; their values also feed the
    * floor variant. A gate on the x axis is 7 wide in x and 15 in z, with a 5-wide passage (|dz|
    * <= 2) cleared up to y 5 through it. Edge walls rise to y 4, and lamps stand on the two sides
    * of the passage.
    */
   private static void buildBaltigoExteriorGate(ISeedReader level, ChunkPos chunkPos, BlockPos center, int directionX, int directionZ, int layer) {
      int halfX = directionX == 0 ? 7 : 3;
      int halfZ = directionZ == 0 ? 7 : 3;

      for(int dx = -halfX; dx <= halfX; ++dx) {
         for(int dz = -halfZ; dz <= halfZ; ++dz) {
            BlockPos floor = center.func_177982_a(dx, 0, dz);
            boolean edge = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
            setBlock(level, chunkPos, floor, edge ? Blocks.field_196696_di.func_176223_P() : baltigoBridgeState(dx + directionX + layer, dz + directionZ, layer));

            for(int y = 1; y <= 5; ++y) {
               boolean doorway = directionX != 0 ? Math.abs(dz) <= 2 : Math.abs(dx) <= 2;
               if (doorway) {
                  setBlock(level, chunkPos, floor.func_177981_b(y), Blocks.field_150350_a.func_176223_P());
               } else if (edge && y <= 4) {
                  setBlock(level, chunkPos, floor.func_177981_b(y), baltigoWallState(dx, dz, y, layer));
               }
            }
         }
      }

      if (directionX != 0) {
         buildGlowstoneLamp(level, chunkPos, center.func_177982_a(0, 1, -halfZ));
         buildGlowstoneLamp(level, chunkPos, center.func_177982_a(0, 1, halfZ));
      } else {
         buildGlowstoneLamp(level, chunkPos, center.func_177982_a(-halfX, 1, 0));
         buildGlowstoneLamp(level, chunkPos, center.func_177982_a(halfX, 1, 0));
      }

   }

   /**
    * Rows are dx, dz, halfX, halfZ. shift flips the sign of every x offset on odd layers, so layer
    * 1's rooms mirror layer 0's across the z axis while z offsets stay the same.
    */
   private static int[][] baltigoRooms(int layer) {
      int shift = layer % 2 == 0 ? 1 : -1;
      return new int[][]{{shift * 86, 64, 18, 13}, {-shift * 118, -76, 16, 12}, {shift * 172, -30, 14, 10}, {-shift * 58, 150, 15, 11}, {shift * 228, 98, 13, 10}, {-shift * 214, 118, 12, 10}};
   }

   /**
    * The floor uses an accent block where the absolute-position variant is 0. Walls rise to y 4,
    * with a 5-wide, 3-high doorway in the -z wall. The interior is air up to y 5, and at y 6 a
    * roof band covers only the walls and the ring just inside them. Two lamps stand 3 in from
    * opposite corners. The partitions come last.
    */
   private static void buildBaltigoRoom(ISeedReader level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, int layer) {
      for(int dx = -halfX; dx <= halfX; ++dx) {
         for(int dz = -halfZ; dz <= halfZ; ++dz) {
            boolean wall = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
            BlockState floor = variant(center.func_177958_n() + dx, center.func_177952_p() + dz, 11) == 0 ? Blocks.field_180398_cJ.func_176223_P() : Blocks.field_196579_bG.func_176223_P();
            setBlock(level, chunkPos, center.func_177982_a(dx, 0, dz), floor);

            for(int y = 1; y <= 5; ++y) {
               BlockPos pos = center.func_177982_a(dx, y, dz);
               if (!wall) {
                  setBlock(level, chunkPos, pos, Blocks.field_150350_a.func_176223_P());
               } else if (y <= 4) {
                  boolean doorway = Math.abs(dx) <= 2 && dz == -halfZ && y <= 3;
                  setBlock(level, chunkPos, pos, doorway ? Blocks.field_150350_a.func_176223_P() : baltigoWallState(dx, dz, y, layer));
               }
            }

            if (wall || Math.abs(dx) == halfX - 1 || Math.abs(dz) == halfZ - 1) {
               setBlock(level, chunkPos, center.func_177982_a(dx, 6, dz), Blocks.field_196657_h.func_176223_P());
            }
         }
      }

      buildGlowstoneLamp(level, chunkPos, center.func_177982_a(-halfX + 3, 1, -halfZ + 3));
      buildGlowstoneLamp(level, chunkPos, center.func_177982_a(halfX - 3, 1, halfZ - 3));
      buildBaltigoRoomPartitions(level, chunkPos, center, halfX, halfZ, layer);
   }

   /**
    * Two low walls, y 1..3, along the room's centre lines. Each has a 5-wide gap around the centre
    * (|d| > 2) and a 3-block gap before the outer wall (|d| < half - 3). For halfX 18 the x
    * partition covers |dx| 3..14.
    */
   private static void buildBaltigoRoomPartitions(ISeedReader level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, int layer) {
      for(int dx = -halfX + 2; dx <= halfX - 2; ++dx) {
         if (Math.abs(dx) > 2 && Math.abs(dx) < halfX - 3) {
            for(int y = 1; y <= 3; ++y) {
               setBlock(level, chunkPos, center.func_177982_a(dx, y, 0), baltigoWallState(dx, 0, y, layer));
            }
         }
      }

      for(int dz = -halfZ + 2; dz <= halfZ - 2; ++dz) {
         if (Math.abs(dz) > 2 && Math.abs(dz) < halfZ - 3) {
            for(int y = 1; y <= 3; ++y) {
               setBlock(level, chunkPos, center.func_177982_a(0, y, dz), baltigoWallState(0, dz, y, layer));
            }
         }
      }

      // Keep the crossing of both partitions open.
      setBlock(level, chunkPos, center.func_177984_a(), Blocks.field_150350_a.func_176223_P());
      // Levels 2 and 3 are cleared along with level 1 because a partition's walls stand 3 high.
      setBlock(level, chunkPos, center.func_177981_b(2), Blocks.field_150350_a.func_176223_P());
      setBlock(level, chunkPos, center.func_177981_b(3), Blocks.field_150350_a.func_176223_P());
   }

   /**
    * Example: dx 14, dz 0, y 4 and layer 0 sum to 18, a multiple of 9, so the accent block.
    * Otherwise y 4 gets the top-course block and lower levels the base block.
    */
   private static BlockState baltigoWallState(int dx, int dz, int y, int layer) {
      if ((Math.abs(dx) + Math.abs(dz) + y + layer) % 9 == 0) {
         return Blocks.field_196702_dl.func_176223_P();
      } else {
         return y == 4 ? Blocks.field_196579_bG.func_176223_P() : Blocks.field_196696_di.func_176223_P();
      }
   }

   /**
    * Air for dist <= 25 (radius 5) at every level from minY to maxY. On levels that are multiples
    * of 13 (104, 117, ..., 182) the band 25 < dist <= 81 is filled. On other levels the second
    * condition admits only (±9, 0) and (0, ±9), because any other column with |dx| or |dz| equal
    * to 9 has dist above 81.
    */
   private static void buildBaltigoCentralShaft(ISeedReader level, ChunkPos chunkPos, IslandDefinition island, int minY, int maxY) {
      BlockPos center = new BlockPos(island.centerX(), minY, island.centerZ());

      for(int y = minY; y <= maxY; ++y) {
         for(int dx = -9; dx <= 9; ++dx) {
            for(int dz = -9; dz <= 9; ++dz) {
               int dist = dx * dx + dz * dz;
               BlockPos pos = new BlockPos(center.func_177958_n() + dx, y, center.func_177952_p() + dz);
               if (dist <= 25) {
                  setBlock(level, chunkPos, pos, Blocks.field_150350_a.func_176223_P());
               } else if (dist <= 81 && (Math.abs(dx) == 9 || Math.abs(dz) == 9 || y % 13 == 0)) {
                  setBlock(level, chunkPos, pos, variant(dx + y, dz, 11) == 0 ? Blocks.field_180398_cJ.func_176223_P() : Blocks.field_196696_di.func_176223_P());
               }
            }
         }
      }

   }

   /**
    * The core is air for dist <= 5, out to (±1, ±2). A rim at 5 < dist <= 16 is laid on the first
    * level, the last level and every 13th level above the base, and a ladder goes at (0, -3) on
    * every level. With base y 95 and maxY 193, rims fall at 95, 108, ..., 186 and 193. The ladder
    * is set after the rim for its level, so it replaces the rim block at that spot.
    */
   private static void buildBaltigoVerticalConnector(ISeedReader level, ChunkPos chunkPos, BlockPos base, int maxY) {
      BlockState ladder = Blocks.field_150468_ap.func_176223_P().func_206870_a(LadderBlock.field_176382_a, Direction.SOUTH);

      for(int y = base.func_177956_o(); y <= maxY; ++y) {
         int dy = y - base.func_177956_o();

         for(int dx = -4; dx <= 4; ++dx) {
            for(int dz = -4; dz <= 4; ++dz) {
               int dist = dx * dx + dz * dz;
               BlockPos pos = new BlockPos(base.func_177958_n() + dx, y, base.func_177952_p() + dz);
               if (dist <= 5) {
                  setBlock(level, chunkPos, pos, Blocks.field_150350_a.func_176223_P());
               } else if (dist <= 16 && (dy % 13 == 0 || y == base.func_177956_o() || y == maxY)) {
                  setBlock(level, chunkPos, pos, variant(dx + y, dz, 6) == 0 ? Blocks.field_180398_cJ.func_176223_P() : Blocks.field_196696_di.func_176223_P());
               }
            }
         }

         setBlock(level, chunkPos, new BlockPos(base.func_177958_n(), y, base.func_177952_p() - 3), ladder);
      }

   }

   /**
    * Works in offsets from the island centre over dx -56..108 and dz ±56, clamped to the chunk.
    * Water covers the stream hole (dist <= 576, radius 24), the pool disc (radius 18 around
    * poolX/poolZ), and a 15-wide channel from the centre to STREAM_POOL_OFFSET_X. The walkway is a
    * ring from 43 to 56 around the hole, a radius-26 disc around the pool, and a 29-wide band
    * along the channel. Where both apply, water wins.
    */
   private static void buildSkypieaLandingPool(ISeedReader level, ChunkPos chunkPos, IslandDefinition island, long seed) {
      int poolY = LegacySkypieaLayout.streamTopY(seed);
      int poolX = LegacySkypieaLayout.landingPoolX(island);
      int poolZ = LegacySkypieaLayout.landingPoolZ(island);
      int maxDx = 108;
      int minDx = Math.max(-56, chunkPos.func_180334_c() - island.centerX());
      int clampedMaxDx = Math.min(maxDx, chunkPos.func_180332_e() - island.centerX());
      int minDz = Math.max(-56, chunkPos.func_180333_d() - island.centerZ());
      int maxDz = Math.min(56, chunkPos.func_180330_f() - island.centerZ());

      for(int dx = minDx; dx <= clampedMaxDx; ++dx) {
         for(int dz = minDz; dz <= maxDz; ++dz) {
            int x = island.centerX() + dx;
            int z = island.centerZ() + dz;
            int holeDist = dx * dx + dz * dz;
            int poolDx = x - poolX;
            int poolDz = z - poolZ;
            int poolDist = poolDx * poolDx + poolDz * poolDz;
            boolean stream = holeDist <= 576;
            boolean water = stream || poolDist <= 324 || dx >= 0 && dx <= LegacySkypieaLayout.STREAM_POOL_OFFSET_X && Math.abs(dz) <= 7;
            boolean walkway = holeDist <= 3136 && holeDist >= 1849 || poolDist <= 676 || dx >= 0 && dx <= LegacySkypieaLayout.STREAM_POOL_OFFSET_X && Math.abs(dz) <= 14;
            if (water || walkway) {
               BlockPos surface = new BlockPos(x, poolY, z);
               // Water columns get two air blocks above. Only pool and channel columns get a floor
               // below; the stream hole keeps no block under its water.
               if (water) {
                  if (!stream) {
                     setBlock(level, chunkPos, surface.func_177977_b(), variant(x, z, 5) == 0 ? Blocks.field_180398_cJ.func_176223_P() : Blocks.field_196581_bI.func_176223_P());
                  }

                  setBlock(level, chunkPos, surface, Blocks.field_150355_j.func_176223_P());
                  setBlock(level, chunkPos, surface.func_177984_a(), Blocks.field_150350_a.func_176223_P());
                  setBlock(level, chunkPos, surface.func_177981_b(2), Blocks.field_150350_a.func_176223_P());
               } else {
                  // Walkway columns get a supported floor with a variant accent, one air block,
                  // and a lamp wherever variant(x + dz, z, 23) is 0.
                  placeSupported(level, chunkPos, surface, variant(x, z, 4) == 0 ? Blocks.field_150371_ca.func_176223_P() : Blocks.field_196581_bI.func_176223_P(), Blocks.field_150371_ca.func_176223_P());
                  setBlock(level, chunkPos, surface.func_177984_a(), Blocks.field_150350_a.func_176223_P());
                  if (variant(x + dz, z, 23) == 0) {
                     buildGlowstoneLamp(level, chunkPos, surface.func_177984_a());
                  }
               }
            }
         }
      }

   }

   /**
    * Clears the footprint up to y 7 above a floor with an edge ring. Four pillars stand 3 in from
    * the corners, each with a top block at y 8. The roof at y 8 is solid in a 4-wide band inside
    * its border (|d| > half - 6) and patchy inside, where variant(dx, dz, 6) == 0. The chest seed
    * adds a fixed constant. The trader spawns only in the chunk holding the temple centre.
    */
   private static void buildSkypieaTemple(ISeedReader level, ChunkPos chunkPos, BlockPos center, int halfX, int halfZ, long seed) {
      for(int dx = -halfX; dx <= halfX; ++dx) {
         for(int dz = -halfZ; dz <= halfZ; ++dz) {
            boolean edge = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
            BlockPos floor = center.func_177982_a(dx, 0, dz);
            placeSupported(level, chunkPos, floor, edge ? Blocks.field_196772_fk.func_176223_P() : Blocks.field_196581_bI.func_176223_P(), Blocks.field_150371_ca.func_176223_P());

            for(int y = 1; y <= 7; ++y) {
               setBlock(level, chunkPos, floor.func_177981_b(y), Blocks.field_150350_a.func_176223_P());
            }
         }
      }

      for(int dx : new int[]{-halfX + 3, halfX - 3}) {
         for(int dz : new int[]{-halfZ + 3, halfZ - 3}) {
            for(int y = 1; y <= 8; ++y) {
               setBlock(level, chunkPos, center.func_177982_a(dx, y, dz), y == 8 ? Blocks.field_150426_aN.func_176223_P() : Blocks.field_196770_fj.func_176223_P());
            }
         }
      }

      for(int dx = -halfX + 2; dx <= halfX - 2; ++dx) {
         for(int dz = -halfZ + 2; dz <= halfZ - 2; ++dz) {
            if (Math.abs(dx) > halfX - 6 || Math.abs(dz) > halfZ - 6 || variant(dx, dz, 6) == 0) {
               setBlock(level, chunkPos, center.func_177982_a(dx, 8, dz), Blocks.field_150371_ca.func_176223_P());
            }
         }
      }

      placeLootChest(level, chunkPos, center.func_177982_a(0, 1, halfZ - 5), SKY_HOUSE_LOOT, seed + 1397446992L);
      if (contains(chunkPos, center.func_177958_n(), center.func_177952_p())) {
         spawnEntity(level, new ResourceLocation("mineminenomi", "skypiean_trader"), center.func_177982_a(0, 2, 0), seed + 17L);
      }

   }

   /**
    * The same 13x11 plan as the fishman house, with a foundation under the floor. A 3-wide, 2-high
    * door is cut into the -z wall, window blocks go at y 2 on the z walls away from the corners,
    * and a top course at y 4. The roof at y 5 covers only the columns inside the walls.
    */
   private static void buildSkypieaCloudHouse(ISeedReader level, ChunkPos chunkPos, BlockPos center, long seed) {
      int halfX = 6;
      int halfZ = 5;

      for(int dx = -halfX; dx <= halfX; ++dx) {
         for(int dz = -halfZ; dz <= halfZ; ++dz) {
            BlockPos floor = center.func_177982_a(dx, 0, dz);
            boolean wall = Math.abs(dx) == halfX || Math.abs(dz) == halfZ;
            placeSupported(level, chunkPos, floor, variant(dx, dz, 4) == 0 ? Blocks.field_150371_ca.func_176223_P() : Blocks.field_196666_p.func_176223_P(), Blocks.field_196556_aL.func_176223_P());

            for(int y = 1; y <= 4; ++y) {
               boolean door = dz == -halfZ && Math.abs(dx) <= 1 && y <= 2;
               if (wall && !door) {
                  if (y == 2 && Math.abs(dx) < halfX && Math.abs(dz) == halfZ) {
                     setBlock(level, chunkPos, floor.func_177981_b(y), Blocks.field_150359_w.func_176223_P());
                  } else {
                     setBlock(level, chunkPos, floor.func_177981_b(y), y == 4 ? Blocks.field_150371_ca.func_176223_P() : Blocks.field_196556_aL.func_176223_P());
                  }
               } else {
                  setBlock(level, chunkPos, floor.func_177981_b(y), Blocks.field_150350_a.func_176223_P());
               }
            }

            if (Math.abs(dx) <= halfX - 1 && Math.abs(dz) <= halfZ - 1) {
               setBlock(level, chunkPos, floor.func_177981_b(5), Blocks.field_196556_aL.func_176223_P());
            }
         }
      }

      buildGlowstoneLamp(level, chunkPos, center.func_177982_a(-halfX + 2, 1, halfZ - 2));
      placeLootChest(level, chunkPos, center.func_177982_a(2, 1, 1), SKY_HOUSE_LOOT, seed + 1213158739L);
   }

   /**
    * A 61x49 floor: the outer ring, two crossing paths (|dx| <= 5 or |dz| <= 4) and a varied fill
    * elsewhere. Single blocks are added one above the floor only in the four corner yards (|dx| >
    * 17, |dz| > 12), where the absolute-position variant is 0. Walls line every edge with pillars
    * every 8, followed by four towers, the frame 8 toward -z from the centre, a chest, and two
    * spawns in the chunk holding the centre.
    */
   private static void buildNetherGatewayFortress(ISeedReader level, ChunkPos chunkPos, BlockPos center, long seed) {
      // Cleared before the floor and its corner lava, walls and towers, so none of those are
      // erased.
      clearAbove(level, chunkPos, center, 31, 10);
      for(int dx = -30; dx <= 30; ++dx) {
         for(int dz = -24; dz <= 24; ++dz) {
            BlockPos floor = center.func_177982_a(dx, 0, dz);
            boolean outer = Math.abs(dx) == 30 || Math.abs(dz) == 24;
            boolean bridge = Math.abs(dx) <= 5 || Math.abs(dz) <= 4;
            BlockState top = outer ? Blocks.field_196653_dH.func_176223_P() : (bridge ? Blocks.field_196817_hS.func_176223_P() : (variant(dx, dz, 7) == 0 ? Blocks.field_196814_hQ.func_176223_P() : Blocks.field_150424_aL.func_176223_P()));
            placeSupported(level, chunkPos, floor, top, Blocks.field_235406_np_.func_176223_P());
            if (!bridge && !outer && Math.abs(dx) > 17 && Math.abs(dz) > 12 && variant(center.func_177958_n() + dx, center.func_177952_p() + dz, 6) == 0) {
               setBlock(level, chunkPos, floor.func_177984_a(), Blocks.field_150353_l.func_176223_P());
            }
         }
      }

      for(int dx = -30; dx <= 30; ++dx) {
         for(int dz : new int[]{-24, 24}) {
            buildNetherWall(level, chunkPos, center.func_177982_a(dx, 1, dz), Math.abs(dx) % 8 == 0);
         }
      }

      // At the corners (±30, ±24) this loop runs after the z-wall loop. There |dz| = 24 is a
      // multiple of 8, so a pillar replaces the plain segment set before.
      for(int dz = -24; dz <= 24; ++dz) {
         for(int dx : new int[]{-30, 30}) {
            buildNetherWall(level, chunkPos, center.func_177982_a(dx, 1, dz), Math.abs(dz) % 8 == 0);
         }
      }

      for(int[] tower : new int[][]{{-22, -16}, {22, -16}, {-22, 16}, {22, 16}}) {
         buildNetherTower(level, chunkPos, center.func_177982_a(tower[0], 1, tower[1]));
      }

      buildNetherPortalFrame(level, chunkPos, center.func_177982_a(0, 1, -8));
      placeLootChest(level, chunkPos, center.func_177982_a(9, 1, 7), PIRATE_TREASURE_LOOT, seed + 1313166408L);
      if (contains(chunkPos, center.func_177958_n(), center.func_177952_p())) {
         spawnEntity(level, new ResourceLocation("minecraft", "blaze"), center.func_177982_a(-6, 2, 9), seed + 13L);
         spawnEntity(level, new ResourceLocation("minecraft", "wither_skeleton"), center.func_177982_a(6, 2, 9), seed + 17L);
      }

   }

   /**
    * A pillar is three blocks, two pillar blocks under a top block; a plain segment is a single
    * block.
    */
   private static void buildNetherWall(ISeedReader level, ChunkPos chunkPos, BlockPos pos, boolean pillar) {
      setBlock(level, chunkPos, pos, pillar ? Blocks.field_235411_nu_.func_176223_P() : Blocks.field_150386_bk.func_176223_P());
      if (pillar) {
         setBlock(level, chunkPos, pos.func_177984_a(), Blocks.field_235411_nu_.func_176223_P());
         setBlock(level, chunkPos, pos.func_177981_b(2), Blocks.field_150426_aN.func_176223_P());
      }

   }

   /**
    * A 7x7 tower, 8 tall. The floor and walls use the pillar block, the y 7 course uses a second
    * block, the interior is air from y 1 up, and a single block sits at y 8.
    */
   private static void buildNetherTower(ISeedReader level, ChunkPos chunkPos, BlockPos base) {
      for(int dx = -3; dx <= 3; ++dx) {
         for(int dz = -3; dz <= 3; ++dz) {
            boolean wall = Math.abs(dx) == 3 || Math.abs(dz) == 3;

            for(int y = 0; y <= 7; ++y) {
               BlockPos pos = base.func_177982_a(dx, y, dz);
               if (!wall && y > 0) {
                  setBlock(level, chunkPos, pos, Blocks.field_150350_a.func_176223_P());
               } else {
                  setBlock(level, chunkPos, pos, y == 7 ? Blocks.field_196653_dH.func_176223_P() : Blocks.field_235411_nu_.func_176223_P());
               }
            }
         }
      }

      setBlock(level, chunkPos, base.func_177981_b(8), Blocks.field_150426_aN.func_176223_P());
   }

   /**
    * Laid in the x-y plane, 5 wide and 6 tall. The border columns |dx| = 2 and rows 0 and 5 take
    * the frame block, and the 3x4 inside takes the other. One block goes under the centre and one
    * above at y 6.
    */
   private static void buildNetherPortalFrame(ISeedReader level, ChunkPos chunkPos, BlockPos base) {
      for(int dx = -2; dx <= 2; ++dx) {
         for(int y = 0; y <= 5; ++y) {
            boolean frame = Math.abs(dx) == 2 || y == 0 || y == 5;
            BlockPos pos = base.func_177982_a(dx, y, 0);
            setBlock(level, chunkPos, pos, frame ? Blocks.field_150343_Z.func_176223_P() : Blocks.field_150427_aO.func_176223_P());
         }
      }

      setBlock(level, chunkPos, base.func_177982_a(0, -1, 0), Blocks.field_196814_hQ.func_176223_P());
      setBlock(level, chunkPos, base.func_177982_a(0, 6, 0), Blocks.field_150426_aN.func_176223_P());
   }

   /**
    * A disc of radius 26 (dist <= 676) whose outer band beyond radius 22 (484) takes a different
    * block. It is cleared 9 high with radius 27, covering the whole disc. Walls 4 high stand where
    * |dx| or |dz| is 26, with |dx| + |dz| <= 48 cutting the corners: (26, 22) at 48 is kept and
    * (26, 23) at 49 is not.
    */
   private static void buildEndGatewayDungeon(ISeedReader level, ChunkPos chunkPos, BlockPos center, long seed) {
      for(int dx = -26; dx <= 26; ++dx) {
         for(int dz = -26; dz <= 26; ++dz) {
            int distance = dx * dx + dz * dz;
            if (distance <= 676) {
               BlockPos floor = center.func_177982_a(dx, 0, dz);
               BlockState top = distance > 484 ? Blocks.field_150343_Z.func_176223_P() : (variant(dx, dz, 5) == 0 ? Blocks.field_185767_cT.func_176223_P() : Blocks.field_196806_hJ.func_176223_P());
               placeSupported(level, chunkPos, floor, top, Blocks.field_150377_bs.func_176223_P());
            }
         }
      }

      clearAbove(level, chunkPos, center, 27, 9);

      for(int dx = -26; dx <= 26; ++dx) {
         for(int dz = -26; dz <= 26; ++dz) {
            if ((Math.abs(dx) == 26 || Math.abs(dz) == 26) && Math.abs(dx) + Math.abs(dz) <= 48) {
               for(int y = 1; y <= 4; ++y) {
                  setBlock(level, chunkPos, center.func_177982_a(dx, y, dz), Blocks.field_196806_hJ.func_176223_P());
               }
            }
         }
      }

      buildEndPortalRoom(level, chunkPos, center.func_177982_a(0, 1, 0));

      for(int[] pillar : new int[][]{{-18, -18}, {18, -18}, {-18, 18}, {18, 18}}) {
         buildEndPillar(level, chunkPos, center.func_177982_a(pillar[0], 1, pillar[1]));
      }

      // The chest goes at (-10, 1, 12) with a fixed constant added to the seed. The two spawns use
      // seed + 23 and seed + 29, so their yaws differ.
      placeLootChest(level, chunkPos, center.func_177982_a(-10, 1, 12), FRUIT_CACHE_LOOT, seed + 4542020L);
      if (contains(chunkPos, center.func_177958_n(), center.func_177952_p())) {
         spawnEntity(level, new ResourceLocation("minecraft", "enderman"), center.func_177982_a(10, 2, -10), seed + 23L);
         spawnEntity(level, new ResourceLocation("minecraft", "enderman"), center.func_177982_a(-10, 2, -10), seed + 29L);
      }

   }

   /**
    * An 11x11 base with a 2-high ring on its edge. At y 1, a 5x5 ring of frame blocks (the state
    * with EndPortalFrameBlock.field_176507_b set true) surrounds a 3x3 of a different block, and a
    * top block goes at y 4.
    */
   private static void buildEndPortalRoom(ISeedReader level, ChunkPos chunkPos, BlockPos center) {
      for(int dx = -5; dx <= 5; ++dx) {
         for(int dz = -5; dz <= 5; ++dz) {
            BlockPos pos = center.func_177982_a(dx, 0, dz);
            setBlock(level, chunkPos, pos, Blocks.field_150343_Z.func_176223_P());
            if (Math.abs(dx) == 5 || Math.abs(dz) == 5) {
               setBlock(level, chunkPos, pos.func_177984_a(), Blocks.field_185768_cU.func_176223_P());
               setBlock(level, chunkPos, pos.func_177981_b(2), Blocks.field_185768_cU.func_176223_P());
            }
         }
      }

      BlockState frame = Blocks.field_150378_br.func_176223_P().func_206870_a(EndPortalFrameBlock.field_176507_b, true);

      int dx;
      int dz;
      for(dx = -2; dx <= 2; ++dx) {
         for(dz = -2; dz <= 2; ++dz) {
            boolean portal = Math.abs(dx) <= 1 && Math.abs(dz) <= 1;
            boolean frameRing = Math.abs(dx) == 2 || Math.abs(dz) == 2;
            if (portal) {
               setBlock(level, chunkPos, center.func_177982_a(dx, 1, dz), Blocks.field_150384_bq.func_176223_P());
            } else if (frameRing) {
               setBlock(level, chunkPos, center.func_177982_a(dx, 1, dz), frame);
            }
         }
      }

      setBlock(level, chunkPos, center.func_177981_b(4), Blocks.field_150426_aN.func_176223_P());
   }

   /**
    * A 9-block column whose top block at y 8 differs from the eight below.
    */
   private static void buildEndPillar(ISeedReader level, ChunkPos chunkPos, BlockPos base) {
      for(int y = 0; y <= 8; ++y) {
         setBlock(level, chunkPos, base.func_177981_b(y), y == 8 ? Blocks.field_150426_aN.func_176223_P() : Blocks.field_150343_Z.func_176223_P());
      }

   }

   /**
    * Two blocks: a base at pos and the light block directly on top.
    */
   private static void buildGlowstoneLamp(ISeedReader level, ChunkPos chunkPos, BlockPos pos) {
      setBlock(level, chunkPos, pos, Blocks.field_222460_lx.func_176223_P());
      setBlock(level, chunkPos, pos.func_177984_a(), Blocks.field_150426_aN.func_176223_P());
   }

   /**
    * Returns true only if the template exists, its placed box touches the chunk, lies between y 1
    * and 254, has all four corners inside the map boundary, and func_237146_a_ reports success.
    * Placement is clipped to this chunk's columns, so each overlapped chunk writes its own slice.
    * The origin, rotation and Random seed (seed ^ id hash) depend only on the arguments, so the
    * slices join.
    */
   private static boolean placeTemplate(ISeedReader level, TemplateManager templates, ChunkPos chunkPos, ResourceLocation id, BlockPos center, Rotation rotation, long seed) {
      Optional<Template> optional = template(templates, id);
      if (!optional.isPresent()) {
         return false;
      } else {
         Template template = optional.get();
         // The anonymous subclass makes func_204763_l return false for this placement. The chain
         // then sets no mirror, the given rotation and two boolean flags.
         PlacementSettings settings = (new PlacementSettings() {
            public boolean func_204763_l() {
               return false;
            }
         }).func_186214_a(Mirror.NONE).func_186220_a(rotation).func_186222_a(true).func_215223_c(true);
         // Center the rotated template on the requested position.
         MutableBoundingBox zero = template.func_215388_b(settings, BlockPos.field_177992_a);
         // Example: if the rotated box at the zero origin spans x 0..10 and z -12..0, the origin
         // moves by -5 in x and +6 in z, so the template's middle lands on center. Integer
         // division truncates toward zero.
         BlockPos origin = center.func_177982_a(-(zero.field_78897_a + zero.field_78893_d) / 2, 0, -(zero.field_78896_c + zero.field_78892_f) / 2);
         MutableBoundingBox full = template.func_215388_b(settings, origin);
         // The box is rejected when its bottom is below 1 or its top reaches 255.
         if (intersectsBox(chunkPos, full.field_78897_a, full.field_78896_c, full.field_78893_d, full.field_78892_f) && full.field_78895_b >= 1 && full.field_78894_e < 255) {
            // All four x/z corners must pass insideBoundary, so a template that crosses the
            // boundary is skipped entirely rather than cut.
            if (!WorldMapLayout.insideBoundary(full.field_78897_a, full.field_78896_c, 0, WorldOptions.active()) || !WorldMapLayout.insideBoundary(full.field_78897_a, full.field_78892_f, 0, WorldOptions.active()) || !WorldMapLayout.insideBoundary(full.field_78893_d, full.field_78896_c, 0, WorldOptions.active()) || !WorldMapLayout.insideBoundary(full.field_78893_d, full.field_78892_f, 0, WorldOptions.active())) {
               return false;
            } else {
               // Limits the placement to this chunk's columns at y 0..255; the same box later
               // clips the cleanup scan.
               MutableBoundingBox bounds = new MutableBoundingBox(chunkPos.func_180334_c(), 0, chunkPos.func_180333_d(), chunkPos.func_180332_e(), 255, chunkPos.func_180330_f());
               settings.func_186223_a(bounds);
               // Held while placing, so chunks generated in parallel do not use the same Template
               // object at once.
               synchronized(template) {
                  boolean placed = template.func_237146_a_(level, origin, origin, settings, new Random(seed ^ id.hashCode()), 2);
                  if (placed) {
                     // Passes the full template box as a corner plus size; cleanupTechnicalBlocks
                     // clips it back to the chunk.
                     cleanupTechnicalBlocks(level, bounds, new BlockPos(full.field_78897_a, full.field_78895_b, full.field_78896_c), new Vector3i(full.field_78893_d - full.field_78897_a + 1, full.field_78894_e - full.field_78895_b + 1, full.field_78892_f - full.field_78896_c + 1));
                  }

                  return placed;
               }
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Does nothing unless the level is a WorldGenRegion and the column is inside the map boundary.
    * The entity is created for the region's func_201672_e world, centred in the block with a yaw
    * from Random(seed ^ id hash), initialised with SpawnReason.STRUCTURE, tagged and added to the
    * level. The same arguments always give the same yaw.
    */
   private static void spawnEntity(ISeedReader level, ResourceLocation id, BlockPos pos, long seed) {
      if (level instanceof WorldGenRegion) {
         WorldGenRegion region = (WorldGenRegion)level;
         if (!WorldMapLayout.insideBoundary(pos.func_177958_n(), pos.func_177952_p(), 0, WorldOptions.active())) {
            return;
         } else {
            EntityType<?> type = ForgeRegistries.ENTITIES.getValue(id);
            // Unknown ids resolve to the registry default (pig); substitute a vanilla mob.
            boolean fallback = type == null || type == EntityType.field_200784_X && !id.equals(new ResourceLocation("minecraft", "pig"));
            if (fallback) {
               // The tests run in order: marine_with_gun matches gun before marine, and
               // skypiean_trader matches the first rule. Ids that match none, such as pirate_grunt
               // or bandit_grunt, take the last type and are given an item in the main hand below.
               String path = id.func_110623_a();
               if (path.contains("skypiean")) {
                  type = EntityType.field_200756_av;
               } else if (path.contains("fish")) {
                  type = EntityType.field_200761_A;
               } else if (path.contains("gun") || path.contains("sniper")) {
                  type = EntityType.field_200741_ag;
               } else if (path.contains("marine")) {
                  type = EntityType.field_220350_aJ;
               } else {
                  type = EntityType.field_200725_aD;
               }
            }

            Entity entity = type.func_200721_a(region.func_201672_e());
            // If the type's factory returns null, nothing is spawned.
            if (entity == null) {
               return;
            } else {
               Random random = new Random(seed ^ id.hashCode());
               // Centred on the block in x and z at the block's own y, with yaw in [0, 360) and
               // pitch 0.
               entity.func_70012_b(pos.func_177958_n() + 0.5D, pos.func_177956_o(), pos.func_177952_p() + 0.5D, random.nextFloat() * 360.0F, 0.0F);
               if (entity instanceof MobEntity) {
                  ((MobEntity)entity).func_213386_a(level, level.func_175649_E(pos), SpawnReason.STRUCTURE, null, null);
               }

               if (fallback && entity instanceof MobEntity) {
                  MobEntity mob = (MobEntity)entity;
                  if (type == EntityType.field_200725_aD) {
                     mob.func_184201_a(EquipmentSlotType.MAINHAND, new ItemStack(Items.field_151040_l));
                  }

                  // A fallback mob is named from its id: marine, then bandit, then skypiean,
                  // otherwise Pirate. The type chosen by the fish rule is left unnamed.
                  // marine_with_gun is named Marine Patrol even though its type came from the gun
                  // rule.
                  String name = id.func_110623_a().contains("marine") ? "Marine Patrol" : (id.func_110623_a().contains("bandit") ? "Island Bandit" : (id.func_110623_a().contains("skypiean") ? "Sky Island Resident" : "Pirate"));
                  if (type != EntityType.field_200761_A) {
                     entity.func_200203_b(new StringTextComponent(name));
                  }

                  mob.func_110163_bv();
               }

               // Written for every spawned entity, fallback or not, and stores the requested id
               // even when a different type was created.
               entity.getPersistentData().func_74778_a("opwllegacyStructureOrigin", id.toString());
               level.func_217376_c(entity);
            }
         }
      }
   }

   /**
    * One block above the terrain height plus yOffset. Villages use this position so templates
    * start on top of the ground.
    */
   private static BlockPos surfacePos(long seed, int x, int z, int yOffset) {
      return new BlockPos(x, LegacyStructureGeography.terrainHeight(seed, x, z) + 1 + yOffset, z);
   }

   /**
    * The terrain height itself. Builders that call this put their floor at this y, replacing the
    * top terrain block.
    */
   private static BlockPos groundPos(long seed, int x, int z) {
      return new BlockPos(x, LegacyStructureGeography.terrainHeight(seed, x, z), z);
   }

   /**
    * The theme decides first; only themes without a case here fall back to the island's region. A
    * DRUM island in any region gets the snowy set, while SKYPIEA and PUNK_HAZARD islands use the
    * region rule.
    */
   private static ResourceLocation[] villagePalette(IslandDefinition island) {
      switch(island.theme()) {
      case ALABASTA:
         return DESERT_VILLAGE;
      case DRUM:
         return SNOWY_VILLAGE;
      case SABAODY:
         return SAVANNA_VILLAGE;
      case WANO:
      case WHOLE_CAKE:
      case ZOU:
         return TAIGA_VILLAGE;
      default:
         switch(island.region()) {
         case NORTH_BLUE:
            return TAIGA_VILLAGE;
         case SOUTH_BLUE:
         case WEST_BLUE:
            return SAVANNA_VILLAGE;
         default:
            return PLAINS_VILLAGE;
         }
      }
   }

   /**
    * An inclusive test of one column against the chunk's x and z bounds; y is not checked.
    */
   private static boolean contains(ChunkPos chunkPos, int x, int z) {
      return x >= chunkPos.func_180334_c() && x <= chunkPos.func_180332_e() && z >= chunkPos.func_180333_d() && z <= chunkPos.func_180330_f();
   }

   /**
    * Uses the rotated template size centred on (centerX, centerZ); a size of 9 spans center -
    * 4..center + 4, and a size of 10 center - 5..center + 5, so the placed box is covered whichever
    * side the rotation rounds to. A missing template returns false, so nothing further is tried.
    */
   private static boolean mightIntersectChunk(TemplateManager templates, ChunkPos chunkPos, ResourceLocation id, Rotation rotation, int centerX, int centerZ) {
      Optional<Template> optional = template(templates, id);
      if (!optional.isPresent()) {
         return false;
      } else {
         Vector3i size = optional.get().func_186257_a(rotation);
         int minX = centerX - size.func_177958_n() / 2;
         int minZ = centerZ - size.func_177952_p() / 2;
         return intersectsBox(chunkPos, minX, minZ, centerX + size.func_177958_n() / 2, centerZ + size.func_177952_p() / 2);
      }
   }

   /**
    * An inclusive overlap test of an x/z box with the chunk, so touching the edge column counts.
    * For a chunk spanning x 0..15, a box with maxX 0 overlaps and one with maxX -1 does not.
    */
   private static boolean intersectsBox(ChunkPos chunkPos, int minX, int minZ, int maxX, int maxZ) {
      return maxX >= chunkPos.func_180334_c() && minX <= chunkPos.func_180332_e() && maxZ >= chunkPos.func_180333_d() && minZ <= chunkPos.func_180330_f();
   }

   private static boolean canWriteBox(ISeedReader level, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
      if (level instanceof WorldGenRegion && maxY >= 0 && minY < 256) {
         WorldGenRegion region = (WorldGenRegion)level;

         for(int x = Math.floorDiv(minX, 16); x <= Math.floorDiv(maxX, 16); ++x) {
            for(int z = Math.floorDiv(minZ, 16); z <= Math.floorDiv(maxZ, 16); ++z) {
               if (!region.func_217354_b(x, z)) {
                  return false;
               }
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * mix of (seed + salt, index, part), reduced with floorMod so negative hashes still give a
    * valid index below the number of Rotation values. The result is below that count, so the cast
    * to int cannot overflow.
    */
   private static Rotation rotation(long seed, int salt, int index, int part) {
      Rotation[] values = Rotation.values();
      return values[(int)Math.floorMod(mix(seed + salt, index, part), values.length)];
   }

   /**
    * A disc with dx² + dz² <= 42, about radius 6.5. The border test |d| == 6 hits only the short
    * arcs at the axis tips, where the other offset is at most 2. The area is then cleared 4 high
    * with radius 6, and a centre block, a chest, decorations and two spawns are added in the chunk
    * holding the centre.
    */
   private static void buildPirateCamp(ISeedReader level, ChunkPos chunkPos, BlockPos center, long seed) {
      for(int dx = -6; dx <= 6; ++dx) {
         for(int dz = -6; dz <= 6; ++dz) {
            if (dx * dx + dz * dz <= 42) {
               BlockPos pos = center.func_177982_a(dx, 0, dz);
               BlockState top = Math.abs(dx) != 6 && Math.abs(dz) != 6 ? Blocks.field_196660_k.func_176223_P() : Blocks.field_150351_n.func_176223_P();
               placeSupported(level, chunkPos, pos, top, Blocks.field_150346_d.func_176223_P());
            }
         }
      }

      clearAbove(level, chunkPos, center, 6, 4);
      setBlock(level, chunkPos, center.func_177984_a(), Blocks.field_222433_lV.func_176223_P());
      placeLootChest(level, chunkPos, center.func_177982_a(3, 1, 2), PIRATE_SUPPLIES_LOOT, seed);
      setBlock(level, chunkPos, center.func_177982_a(-3, 1, -2), Blocks.field_196617_K.func_176223_P());
      setBlock(level, chunkPos, center.func_177982_a(-2, 1, -3), Blocks.field_196617_K.func_176223_P());
      setBlock(level, chunkPos, center.func_177982_a(5, 1, 0), Blocks.field_180407_aO.func_176223_P());
      setBlock(level, chunkPos, center.func_177982_a(-5, 1, 0), Blocks.field_180407_aO.func_176223_P());
      if (contains(chunkPos, center.func_177958_n(), center.func_177952_p())) {
         spawnEntity(level, new ResourceLocation("mineminenomi", "pirate_grunt"), center.func_177984_a(), seed + 1L);
         spawnEntity(level, new ResourceLocation("mineminenomi", "pirate_with_sword"), center.func_177982_a(2, 1, -2), seed + 2L);
      }

   }

   /**
    * An 11x11 pad minus its four corners, with the border ring in a second block, cleared up to 5
    * above. The post loop steps dx by 10 from -5, so the 2-high posts land exactly on the four
    * corners (±5, ±5) that the pad left out.
    */
   private static void buildMarineOutpost(ISeedReader level, ChunkPos chunkPos, BlockPos center, long seed) {
      for(int dx = -5; dx <= 5; ++dx) {
         for(int dz = -5; dz <= 5; ++dz) {
            if (Math.abs(dx) != 5 || Math.abs(dz) != 5) {
               BlockPos pos = center.func_177982_a(dx, 0, dz);
               BlockState top = Math.abs(dx) != 5 && Math.abs(dz) != 5 ? Blocks.field_196579_bG.func_176223_P() : Blocks.field_196696_di.func_176223_P();
               placeSupported(level, chunkPos, pos, top, Blocks.field_150348_b.func_176223_P());
            }
         }
      }

      clearAbove(level, chunkPos, center, 6, 5);

      for(int dx = -5; dx <= 5; dx += 10) {
         for(int dz : new int[]{-5, 5}) {
            setBlock(level, chunkPos, center.func_177982_a(dx, 1, dz), Blocks.field_222413_lB.func_176223_P());
            setBlock(level, chunkPos, center.func_177982_a(dx, 2, dz), Blocks.field_222413_lB.func_176223_P());
         }
      }

      placeLootChest(level, chunkPos, center.func_177982_a(0, 1, 4), MARINE_SUPPLIES_LOOT, seed);
      if (contains(chunkPos, center.func_177958_n(), center.func_177952_p())) {
         spawnEntity(level, new ResourceLocation("mineminenomi", "marine_grunt"), center.func_177984_a(), seed + 1L);
         spawnEntity(level, new ResourceLocation("mineminenomi", "marine_with_gun"), center.func_177982_a(-2, 1, 1), seed + 2L);
      }

   }

   /**
    * A diamond |dx| + |dz| <= 8, clipped to the 11x11 square. The brick depends on the theme, with
    * patches where the absolute-position variant mod 4 is 0. On the square's edge a wall one block
    * high stands where variant(dx, dz, 3) != 0, and a second course where the absolute-position
    * variant mod 5 is 0. clearAbove uses radius 4, so it never reaches those edge walls at
    * distance 5 or more.
    */
   private static void buildCoastalRuin(ISeedReader level, ChunkPos chunkPos, BlockPos center, IslandDefinition island, long seed) {
      BlockState brick = island.theme() == IslandTheme.ALABASTA ? Blocks.field_196585_ak.func_176223_P() : Blocks.field_150341_Y.func_176223_P();

      int dz;
      for(int dx = -5; dx <= 5; ++dx) {
         for(dz = -5; dz <= 5; ++dz) {
            if (Math.abs(dx) + Math.abs(dz) <= 8) {
               BlockPos pos = center.func_177982_a(dx, 0, dz);
               placeSupported(level, chunkPos, pos, variant(center.func_177958_n() + dx, center.func_177952_p() + dz, 4) == 0 ? Blocks.field_150351_n.func_176223_P() : brick, Blocks.field_150348_b.func_176223_P());
               if ((Math.abs(dx) == 5 || Math.abs(dz) == 5) && variant(dx, dz, 3) != 0) {
                  setBlock(level, chunkPos, pos.func_177984_a(), brick);
                  if (variant(dx + center.func_177958_n(), dz + center.func_177952_p(), 5) == 0) {
                     setBlock(level, chunkPos, pos.func_177981_b(2), brick);
                  }
               }
            }
         }
      }

      clearAbove(level, chunkPos, center, 4, 3);
      placeLootChest(level, chunkPos, center.func_177982_a(1, 1, -1), FRUIT_CACHE_LOOT, seed);
      if (contains(chunkPos, center.func_177958_n(), center.func_177952_p())) {
         spawnEntity(level, new ResourceLocation("mineminenomi", "bandit_grunt"), center.func_177982_a(-2, 1, 2), seed + 1L);
      }

   }

   /**
    * A floor disc with dx² + dz² <= 24, cleared to 3 high with radius 3. Two 3-high side walls
    * stand at dx ±4 and a 7-long beam at y 4 spans dx -3..3, all along dz 0. The treasure chest
    * goes at (0, 1, 2).
    */
   private static void buildSupplyCave(ISeedReader level, ChunkPos chunkPos, BlockPos center, long seed) {
      for(int dx = -4; dx <= 4; ++dx) {
         for(int dz = -4; dz <= 4; ++dz) {
            if (dx * dx + dz * dz <= 24) {
               placeSupported(level, chunkPos, center.func_177982_a(dx, 0, dz), Blocks.field_150348_b.func_176223_P(), Blocks.field_150348_b.func_176223_P());
            }
         }
      }

      clearAbove(level, chunkPos, center, 3, 3);

      for(int y = 1; y <= 3; ++y) {
         setBlock(level, chunkPos, center.func_177982_a(-4, y, 0), Blocks.field_150348_b.func_176223_P());
         setBlock(level, chunkPos, center.func_177982_a(4, y, 0), Blocks.field_150348_b.func_176223_P());
      }

      setBlock(level, chunkPos, center.func_177982_a(-3, 4, 0), Blocks.field_150348_b.func_176223_P());
      setBlock(level, chunkPos, center.func_177982_a(-2, 4, 0), Blocks.field_150348_b.func_176223_P());
      setBlock(level, chunkPos, center.func_177982_a(-1, 4, 0), Blocks.field_150348_b.func_176223_P());
      setBlock(level, chunkPos, center.func_177982_a(0, 4, 0), Blocks.field_150348_b.func_176223_P());
      setBlock(level, chunkPos, center.func_177982_a(1, 4, 0), Blocks.field_150348_b.func_176223_P());
      setBlock(level, chunkPos, center.func_177982_a(2, 4, 0), Blocks.field_150348_b.func_176223_P());
      setBlock(level, chunkPos, center.func_177982_a(3, 4, 0), Blocks.field_150348_b.func_176223_P());
      placeLootChest(level, chunkPos, center.func_177982_a(0, 1, 2), PIRATE_TREASURE_LOOT, seed);
   }

   /**
    * Laid at fixed y 61 regardless of terrain. The 19-long keel steps one block in z every three
    * in x: floorDiv(i, 3) gives -3 at i = -9, -1 at i = -1 and 2 at i = 8. A side rail runs 2
    * blocks over for |i| < 7, and posts stand 2 blocks the other way at i = -8, -4, 0, 4, 8. The
    * loot table depends on the kind.
    */
   private static void buildShallowWreck(ISeedReader level, ChunkPos chunkPos, LegacyStructureDefinition structure, long seed) {
      BlockPos center = new BlockPos(structure.centerX(), 61, structure.centerZ());

      for(int i = -9; i <= 9; ++i) {
         int offset = Math.floorDiv(i, 3);
         setBlock(level, chunkPos, center.func_177982_a(i, 0, offset), Blocks.field_196662_n.func_176223_P());
         if (Math.abs(i) < 7) {
            setBlock(level, chunkPos, center.func_177982_a(i, 1, offset + 2), Blocks.field_196617_K.func_176223_P());
         }

         if (i % 4 == 0) {
            setBlock(level, chunkPos, center.func_177982_a(i, 1, offset - 2), Blocks.field_180407_aO.func_176223_P());
         }
      }

      placeLootChest(level, chunkPos, center.func_177982_a(1, 1, 1), structure.kind() == LegacyStructureKind.MARINE_BATTLESHIP ? MARINE_SUPPLIES_LOOT : PIRATE_TREASURE_LOOT, seed + structure.id().hashCode());
      spawnStructureMobs(level, chunkPos, structure, center.func_177984_a(), seed);
   }

   /**
    * Laid at fixed y 58. The patchy floor keeps a diamond cell where the absolute-position variant
    * mod 4 is not 0, and the edge cells where variant(dx, dz, 3) is 0 get one more block above.
    */
   private static void buildSeaRuin(ISeedReader level, ChunkPos chunkPos, LegacyStructureDefinition structure, long seed) {
      BlockPos center = new BlockPos(structure.centerX(), 58, structure.centerZ());

      for(int dx = -5; dx <= 5; ++dx) {
         for(int dz = -5; dz <= 5; ++dz) {
            if (Math.abs(dx) + Math.abs(dz) <= 8 && variant(dx + structure.centerX(), dz + structure.centerZ(), 4) != 0) {
               setBlock(level, chunkPos, center.func_177982_a(dx, 0, dz), Blocks.field_196779_gQ.func_176223_P());
               if ((Math.abs(dx) == 5 || Math.abs(dz) == 5) && variant(dx, dz, 3) == 0) {
                  setBlock(level, chunkPos, center.func_177982_a(dx, 1, dz), Blocks.field_180397_cI.func_176223_P());
               }
            }
         }
      }

      placeLootChest(level, chunkPos, center.func_177982_a(0, 1, 0), FRUIT_CACHE_LOOT, seed + structure.id().hashCode());
      spawnStructureMobs(level, chunkPos, structure, center.func_177984_a(), seed);
   }

   /**
    * Spawns at most the first two listed mobs, 2 blocks apart on a diagonal, and only in the chunk
    * holding the structure centre. An empty list spawns none.
    */
   private static void spawnStructureMobs(ISeedReader level, ChunkPos chunkPos, LegacyStructureDefinition structure, BlockPos center, long seed) {
      if (contains(chunkPos, structure.centerX(), structure.centerZ())) {
         for(int i = 0; i < Math.min(2, structure.mobSpawns().size()); ++i) {
            spawnEntity(level, structure.mobSpawns().get(i), center.func_177982_a(i * 2, 0, -i * 2), seed + structure.id().hashCode() + i * 37L);
         }

      }
   }

   /**
    * Writes the three blocks below pos as foundation, then top at pos, each through setBlock, so
    * out-of-range blocks are dropped one by one. Terrain more than 3 below pos is left as it is.
    */
   private static void placeSupported(ISeedReader level, ChunkPos chunkPos, BlockPos pos, BlockState top, BlockState foundation) {
      for(int y = pos.func_177956_o() - 3; y < pos.func_177956_o(); ++y) {
         setBlock(level, chunkPos, new BlockPos(pos.func_177958_n(), y, pos.func_177952_p()), foundation);
      }

      setBlock(level, chunkPos, pos, top);
   }

   /**
    * Clears a cylinder of the given radius from y 1 to height above center, never touching
    * center's own level. The loops are clamped to the chunk, so columns outside it are not
    * visited.
    */
   private static void clearAbove(ISeedReader level, ChunkPos chunkPos, BlockPos center, int radius, int height) {
      for(int dx = Math.max(-radius, chunkPos.func_180334_c() - center.func_177958_n()); dx <= Math.min(radius, chunkPos.func_180332_e() - center.func_177958_n()); ++dx) {
         for(int dz = Math.max(-radius, chunkPos.func_180333_d() - center.func_177952_p()); dz <= Math.min(radius, chunkPos.func_180330_f() - center.func_177952_p()); ++dz) {
            if (dx * dx + dz * dz <= radius * radius) {
               for(int y = 1; y <= height; ++y) {
                  setBlock(level, chunkPos, center.func_177982_a(dx, y, dz), Blocks.field_150350_a.func_176223_P());
               }
            }
         }
      }

   }

   /**
    * Clears the inclusive box between two corners given in any order, clamped in x and z to the
    * chunk. The y range is left to setBlock's height check.
    */
   private static void clearBox(ISeedReader level, ChunkPos chunkPos, BlockPos from, BlockPos to) {
      int minX = Math.max(chunkPos.func_180334_c(), Math.min(from.func_177958_n(), to.func_177958_n()));
      int maxX = Math.min(chunkPos.func_180332_e(), Math.max(from.func_177958_n(), to.func_177958_n()));
      int minY = Math.min(from.func_177956_o(), to.func_177956_o());
      int maxY = Math.max(from.func_177956_o(), to.func_177956_o());
      int minZ = Math.max(chunkPos.func_180333_d(), Math.min(from.func_177952_p(), to.func_177952_p()));
      int maxZ = Math.min(chunkPos.func_180330_f(), Math.max(from.func_177952_p(), to.func_177952_p()));

      for(int x = minX; x <= maxX; ++x) {
         for(int z = minZ; z <= maxZ; ++z) {
            for(int y = minY; y <= maxY; ++y) {
               setBlock(level, chunkPos, new BlockPos(x, y, z), Blocks.field_150350_a.func_176223_P());
            }
         }
      }

   }

   /**
    * Scans the template box intersected with the chunk bounds, from y max(origin, 0) to 2 above
    * the box top, capped at 255. Three specific block types found there are turned into air.
    */
   private static void cleanupTechnicalBlocks(ISeedReader level, MutableBoundingBox bounds, BlockPos origin, Vector3i size) {
      int minX = Math.max(origin.func_177958_n(), bounds.field_78897_a);
      int maxX = Math.min(origin.func_177958_n() + size.func_177958_n() - 1, bounds.field_78893_d);
      int minZ = Math.max(origin.func_177952_p(), bounds.field_78896_c);
      int maxZ = Math.min(origin.func_177952_p() + size.func_177952_p() - 1, bounds.field_78892_f);
      int minY = Math.max(origin.func_177956_o(), 0);
      int maxY = Math.min(origin.func_177956_o() + size.func_177956_o() + 2, 255);
      BlockPos.Mutable pos = new BlockPos.Mutable();

      for(int x = minX; x <= maxX; ++x) {
         for(int z = minZ; z <= maxZ; ++z) {
            for(int y = minY; y <= maxY; ++y) {
               pos.func_181079_c(x, y, z);
               BlockState state = level.func_180495_p(pos);
               if (state.func_203425_a(Blocks.field_226904_lY_) || state.func_203425_a(Blocks.field_185779_df) || state.func_203425_a(Blocks.field_189881_dj)) {
                  level.func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 2);
               }
            }
         }
      }

   }

   /**
    * Skips a chest outside the chunk, outside y 1..254 or outside the map boundary. Otherwise it
    * places the block and, if its tile entity is a LockableLootTileEntity, sets the table chosen
    * by safeLoot with the given seed.
    */
   private static void placeLootChest(ISeedReader level, ChunkPos chunkPos, BlockPos pos, ResourceLocation loot, long seed) {
      if (contains(chunkPos, pos.func_177958_n(), pos.func_177952_p()) && pos.func_177956_o() >= 1 && pos.func_177956_o() <= 254 && WorldMapLayout.insideBoundary(pos.func_177958_n(), pos.func_177952_p(), 0, WorldOptions.active())) {
         setBlock(level, chunkPos, pos, Blocks.field_150486_ae.func_176223_P());
         TileEntity tile = level.func_175625_s(pos);
         if (tile instanceof LockableLootTileEntity) {
            ((LockableLootTileEntity)tile).func_189404_a(safeLoot(level, loot), seed);
         }

      }
   }

   // Writes only inside the current chunk, the build height and the map boundary.
   private static void setBlock(ISeedReader level, ChunkPos chunkPos, BlockPos pos, BlockState state) {
      if (pos.func_177956_o() >= 0 && pos.func_177956_o() < 256) {
         if (contains(chunkPos, pos.func_177958_n(), pos.func_177952_p())) {
            if (WorldMapLayout.insideBoundary(pos.func_177958_n(), pos.func_177952_p(), 0, WorldOptions.active())) {
               level.func_180501_a(pos, state, 2);
            }
         }
      }
   }

   /**
    * The lookup holds the manager's lock. A missing path containing watch or base, such as
    * marine/large_base or marine/watch_tower, falls back to the watchtower; other missing
    * mineminenomi paths fall back to the plains weaponsmith. Missing templates from other
    * namespaces give an empty Optional.
    */
   private static Optional<Template> template(TemplateManager manager, ResourceLocation id) {
      synchronized(manager) {
         Template found = manager.func_200219_b(id);
         // Missing mineminenomi templates fall back to a vanilla one.
         if (found == null && id.func_110624_b().equals("mineminenomi")) {
            ResourceLocation fallback = new ResourceLocation("minecraft", !id.func_110623_a().contains("watch") && !id.func_110623_a().contains("base") ? "village/plains/houses/plains_weaponsmith_1" : "pillager_outpost/watchtower");
            found = manager.func_200219_b(fallback);
         }

         return Optional.ofNullable(found);
      }
   }

   /**
    * Outside a WorldGenRegion the vanilla shipwreck treasure table is used. Otherwise a table
    * counts as available when func_186521_a on the server's func_200249_aQ returns something other
    * than LootTable.field_186464_a. FRUIT_CACHE_LOOT prefers the mineminenomi treasure table, then
    * itself, then shipwreck treasure; any other id is kept if available and replaced by shipwreck
    * treasure if not.
    */
   private static ResourceLocation safeLoot(ISeedReader level, ResourceLocation requested) {
      if (!(level instanceof WorldGenRegion)) {
         return new ResourceLocation("minecraft", "chests/shipwreck_treasure");
      } else {
         ServerWorld world = ((WorldGenRegion)level).func_201672_e();
         if (requested.equals(FRUIT_CACHE_LOOT)) {
            ResourceLocation nativeLoot = new ResourceLocation("mineminenomi", "chests/pirate_large_ship/treasure");
            if (world.func_73046_m().func_200249_aQ().func_186521_a(nativeLoot) != LootTable.field_186464_a) {
               return nativeLoot;
            }
         }

         return world.func_73046_m().func_200249_aQ().func_186521_a(requested) != LootTable.field_186464_a ? requested : new ResourceLocation("minecraft", "chests/shipwreck_treasure");
      }
   }

   /**
    * Builds one ResourceLocation per path under the shared namespace, keeping the order of the
    * paths.
    */
   private static ResourceLocation[] ids(String namespace, String... paths) {
      ResourceLocation[] ids = new ResourceLocation[paths.length];

      for(int i = 0; i < paths.length; ++i) {
         ids[i] = new ResourceLocation(namespace, paths[i]);
      }

      return ids;
   }

   // Deterministic 64-bit hash of a seed and two integers.
   private static long mix(long seed, int x, int z) {
      // The seed is xored with a constant; x and z are each multiplied by their own constant and
      // mixed in, with a rotation between them. Three xor-shift and multiply rounds then spread
      // the bits, so nearby inputs give unrelated hashes.
      long h = seed ^ 0xd6e8feb86659fd93L;
      h ^= x * -7046029254386353131L;
      h = Long.rotateLeft(h, 29);
      h ^= z * -4417276706812531889L;
      h ^= h >>> 33;
      h *= -49064778989728563L;
      h ^= h >>> 33;
      h *= -4265267296055464877L;
      h ^= h >>> 33;
      return h;
   }

   // Maps the top 53 bits of a hash to [0, 1).
   private static double unit(long value) {
      return (value >>> 11) * 1.1102230246251565E-16D;
   }

   /**
    * Multiplies in int arithmetic and lets overflow wrap; floorMod then keeps the result in
    * 0..modulo-1 even for negative inputs. Example: variant(1, 0, 5) is 73428767 mod 5 = 2, and
    * variant(0, 0, m) is always 0.
    */
   private static int variant(int x, int z, int modulo) {
      return Math.floorMod(x * 73428767 ^ z * 91293481, modulo);
   }
}
