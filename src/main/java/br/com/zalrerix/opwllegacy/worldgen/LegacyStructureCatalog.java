/*
 * Decides where legacy structure sites go and what each holds. For an island, its theme and size
 * pick zero, one or two sites at fixed offsets from its center. For open sea, the world is split
 * into square cells, and seeded hash rolls per cell decide whether a cell holds a site, where it
 * sits and whether it is a battleship, pirate ship or ruin. Sea sites are recomputed from the seed
 * and cell on every query rather than stored, and each sea id carries its cell coordinates.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.WorldOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.ResourceLocation;

/** Legacy structure sites with loot tables and mob spawns, on islands and in the open sea. */
public final class LegacyStructureCatalog {
    /**
     * Each cell is this many blocks wide and yields at most one sea structure.
     */
    private static final int SEA_CELL_SIZE = 1_600;
    /**
     * Half-width of the square around a sea site that must be clear of islands and imported
     * footprints; 384 gives a 768-block square.
     */
    private static final int SEA_ISLAND_CLEARANCE = 384;

    /**
     * Loot tables are shared constants, so several structure kinds below point at the same table.
     */
    private static final ResourceLocation PIRATE_TREASURE = id("mineminenomi", "chests/pirate_large_ship/treasure");
    private static final ResourceLocation PIRATE_SUPPLIES = id("mineminenomi", "chests/pirate_large_ship/supplies");
    private static final ResourceLocation MARINE_CAPTAIN = id("mineminenomi", "chests/marine_large_base/captain");
    private static final ResourceLocation MARINE_SUPPLIES = id("mineminenomi", "chests/marine_large_base/generic");
    private static final ResourceLocation FRUIT_CACHE = id("opwllegacy", "chests/fruit_cache");
    private static final ResourceLocation SKY_HOUSE = id("minecraft", "chests/village/village_snowy_house");

    private LegacyStructureCatalog() {
    }

    /**
     * Returns a new mutable list on each call. Extracted islands get nothing, the starter island
     * gets only its dock whatever its theme, and other islands get sites by theme; themes with no
     * case reach default and get none.
     */
    public static List<LegacyStructureDefinition> islandStructures(IslandDefinition island) {
        List<LegacyStructureDefinition> result = new ArrayList<>();
        if (island.extracted()) return result;
        if (island.starterIsland()) {
            // The dock sits a third of the radius east of center using integer division, so radius
            // 300 or 301 both give 100 blocks; it has supply loot and no mobs.
            result.add(new LegacyStructureDefinition(island.id() + "_dock", LegacyStructureKind.STARTER_DOCK,
                    island.centerX() + island.radius() / 3, island.centerZ(), 34, 18, PIRATE_SUPPLIES,
                    Collections.<ResourceLocation>emptyList()));
            // Returning here keeps a starter island from also receiving a themed site.
            return result;
        }

        // Offsets are in blocks from the island center and half sizes are inclusive, so half sizes
        // 66 and 58 cover 133 by 117 blocks.
        switch (island.theme()) {
            case ALABASTA:
                // Negative offsets move west and north: this castle sits 90 blocks west and 40
                // north of center.
                add(result, island, "_castle", LegacyStructureKind.DESERT_CASTLE, -90, -40, 66, 58, FRUIT_CACHE, banditMobs());
                break;
            case WHOLE_CAKE:
                add(result, island, "_castle", LegacyStructureKind.CANDY_CASTLE, 0, 0, 64, 54, FRUIT_CACHE, pirateMobs());
                break;
            case DRUM:
                add(result, island, "_snow_fort", LegacyStructureKind.SNOW_FORT, 0, 70, 48, 42, SKY_HOUSE, winterMobs());
                break;
            case SABAODY:
                add(result, island, "_market", LegacyStructureKind.BUBBLE_MARKET, 0, 0, 58, 48, FRUIT_CACHE, pirateMobs());
                break;
            case SKYPIEA:
                add(result, island, "_temple", LegacyStructureKind.SKY_TEMPLE, 0, 0, 48, 48, SKY_HOUSE, skypieaMobs());
                break;
            case MARINEFORD:
                add(result, island, "_fortress", LegacyStructureKind.MARINE_FORT, 0, 0, 82, 66, MARINE_CAPTAIN, marineMobs());
                break;
            case WANO:
                add(result, island, "_castle", LegacyStructureKind.WANO_CASTLE, 0, -80, 70, 60, FRUIT_CACHE, pirateMobs());
                break;
            case PUNK_HAZARD:
                add(result, island, "_lab", LegacyStructureKind.PUNK_LAB, 0, 0, 52, 42, FRUIT_CACHE, pirateMobs());
                break;
            case NORMAL:
                // Islands of size TINY or SMALL get no site; any other size gets a pirate base on
                // the center, and HUGE adds a second site.
                if (island.size() != IslandSize.TINY && island.size() != IslandSize.SMALL) {
                    add(result, island, "_pirate_base", LegacyStructureKind.PIRATE_BASE, 0, 0, 54, 44, PIRATE_TREASURE, pirateMobs());
                    if (island.size() == IslandSize.HUGE) {
                        // The ruin reuses the castle kind under its own suffix, a quarter radius
                        // east and north of center; radius 400 puts it at (+100, -100).
                        add(result, island, "_ruin", LegacyStructureKind.DESERT_CASTLE, island.radius() / 4,
                                -island.radius() / 4, 46, 40, FRUIT_CACHE, banditMobs());
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    private static void add(List<LegacyStructureDefinition> result, IslandDefinition island, String suffix,
                            LegacyStructureKind kind, int dx, int dz, int halfX, int halfZ,
                            ResourceLocation loot, List<ResourceLocation> mobs) {
        result.add(new LegacyStructureDefinition(island.id() + suffix, kind, island.centerX() + dx,
                island.centerZ() + dz, halfX, halfZ, loot, mobs));
    }

    /**
     * Scans every cell overlapping the rectangle plus one cell of margin on each side, keeping
     * sites whose footprint meets it. floorDiv rounds toward negative infinity, so X of -1 falls
     * in cell -1; minX 0 and maxX 1599 scan cells -1 to 1.
     */
    public static List<LegacyStructureDefinition> seaStructuresNear(long seed, int minX, int minZ,
                                                                    int maxX, int maxZ) {
        List<LegacyStructureDefinition> result = new ArrayList<>();
        for (int x = Math.floorDiv(minX, SEA_CELL_SIZE) - 1;
             x <= Math.floorDiv(maxX, SEA_CELL_SIZE) + 1; x++) {
            for (int z = Math.floorDiv(minZ, SEA_CELL_SIZE) - 1;
                 z <= Math.floorDiv(maxZ, SEA_CELL_SIZE) + 1; z++) {
                LegacyStructureDefinition s = seaStructureForCell(seed, x, z);
                if (s != null && s.intersects(minX, minZ, maxX, maxZ)) result.add(s);
            }
        }
        return result;
    }

    static LegacyStructureDefinition seaStructureForCell(long seed, int cellX, int cellZ) {
        // Only cells whose first roll is at most 0.34, about a third, can hold a site.
        if (unit(mix(seed, cellX, cellZ)) > 0.34) return null;
        // The cell-relative position is 220 plus at most 1,159 after truncation, so 220 to 1,379;
        // cell 2 with roll 0.5 gives 3,200 + 220 + 580 = 4,000. Each roll salts the seed
        // differently, so X, Z and kind come from separate hashes.
        int x = cellX * SEA_CELL_SIZE + 220 + (int) (unit(mix(seed ^ 0x8CB92BA72F3D8DD7L, cellX, cellZ)) * 1_160);
        int z = cellZ * SEA_CELL_SIZE + 220 + (int) (unit(mix(seed ^ 0xDB4F0B9175AE2165L, cellX, cellZ)) * 1_160);
        WorldOptions options = WorldOptions.active();
        // A spot that fails the boundary test or lies on any listed feature leaves the cell empty;
        // the site is never moved elsewhere.
        if (!WorldMapLayout.insideBoundary(x, z, 300, options) || OnePieceGeography.isRedLine(x)
                || OnePieceGeography.isReverseMountain(x, z)
                || OnePieceGeography.isReverseChannel(x, z)
                || OnePieceGeography.isEdgeCalmBelt(z)) return null;
        // The cell also stays empty if IslandCatalog.at finds an island here with the 384
        // clearance, or if the 768-block square around the spot overlaps an imported footprint.
        if (IslandCatalog.at(seed, x, z, SEA_ISLAND_CLEARANCE).isPresent()
                || LegacyStructureGeography.importedFootprint(x - SEA_ISLAND_CLEARANCE,
                z - SEA_ISLAND_CLEARANCE, x + SEA_ISLAND_CLEARANCE,
                z + SEA_ISLAND_CLEARANCE, options)) return null;
        // Above 0.70 gives a battleship, above 0.18 a pirate ship, else a ruin: about 30, 52 and
        // 18 percent of placed sites.
        double variant = unit(mix(seed ^ 0xA24BAED4963EE407L, cellX, cellZ));
        if (variant > 0.70)
            return new LegacyStructureDefinition("sea_marine_" + cellX + "_" + cellZ,
                    LegacyStructureKind.MARINE_BATTLESHIP, x, z, 52, 24, MARINE_SUPPLIES, marineMobs());
        if (variant > 0.18)
            return new LegacyStructureDefinition("sea_pirate_" + cellX + "_" + cellZ,
                    LegacyStructureKind.PIRATE_SHIP, x, z, 50, 22, PIRATE_TREASURE, pirateMobs());
        return new LegacyStructureDefinition("sea_ruin_" + cellX + "_" + cellZ,
                LegacyStructureKind.SEA_RUIN, x, z, 28, 28, FRUIT_CACHE,
                Arrays.asList(id("mineminenomi", "fighting_fish")));
    }

    private static List<ResourceLocation> pirateMobs() {
        return nativeIds("pirate_grunt", "pirate_brute", "pirate_captain");
    }

    private static List<ResourceLocation> marineMobs() {
        return nativeIds("marine_grunt", "marine_sniper", "marine_captain");
    }

    private static List<ResourceLocation> banditMobs() {
        return nativeIds("bandit_grunt", "bandit_brute", "bandit_leader");
    }

    private static List<ResourceLocation> winterMobs() {
        return Arrays.asList(id("mineminenomi", "lapahn"), id("minecraft", "stray"));
    }

    private static List<ResourceLocation> skypieaMobs() {
        return nativeIds("skypiean_civilian", "skypiean_trader");
    }

    /**
     * Prefixes every path with the same namespace in argument order; no arguments give an empty
     * list.
     */
    private static List<ResourceLocation> nativeIds(String... paths) {
        List<ResourceLocation> result = new ArrayList<>();
        for (String path : paths) result.add(id("mineminenomi", path));
        return result;
    }

    private static ResourceLocation id(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    // Deterministic 64-bit hash of a seed and a cell position.
    private static long mix(long seed, int x, int z) {
        long h = seed ^ 0x6A09E667F3BCC909L;
        // The int is widened to long before multiplying, so products wrap in 64 bits; the later
        // shift and multiply rounds spread each input bit across the result.
        h ^= x * 0x9E3779B97F4A7C15L;
        h = Long.rotateLeft(h, 31);
        h ^= z * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 33; h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33; h *= 0xC4CEB9FE1A85EC53L;
        return h ^ (h >>> 33);
    }

    // Maps the top 53 bits of a hash to [0, 1).
    private static double unit(long value) {
        // 0x1.0p-53 is 2 to the power -53 and a double holds 53 bits exactly, so the largest
        // result is just under 1.0.
        return (value >>> 11) * 0x1.0p-53;
    }
}
