/*
 * Static registry of island definitions, each with a centre, radius and a region derived from its
 * coordinates. The class initializer builds one ordered list and two lookups over it: an id map
 * and a grid of 4096-block cells. Point queries read only the cell containing the point, while
 * nearest scans the whole list. forOptions returns either the list itself or a copy whose theme
 * and biome come from CanonicalIslandCatalogV11.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.WorldOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public final class LegacyImportedCatalog {
    /**
     * Width of one square spatial-index cell in blocks.
     */
    private static final int CELL_SIZE = 4096;
    private static final List<IslandDefinition> ISLANDS;
    private static final Map<String, IslandDefinition> BY_ID;
    /**
     * Maps a packed cell key to every island whose padded bounds reach that cell.
     */
    private static final Map<Long, List<IslandDefinition>> BY_CELL;

    static {
        List<IslandDefinition> islands = new ArrayList<>();
        islands.add(island("alabasta", "Alabasta", 23318, 840, 1950));
        islands.add(island("amazon_lily", "Amazon Lily", 50772, 5200, 1300));
        islands.add(island("rare_animals", "Animal Island", 33173, 30624, 600));
        islands.add(island("conomi_islands", "Arlong Park", 20267, 32060, 1400));
        islands.add(island("baratie", "Baratie", 30827, 21791, 400));
        islands.add(island("drum", "Drum Island", 18433, 840, 1050));
        islands.add(island("starter_east_blue", "Dawn Island", 47253, 39789, 2050));
        islands.add(island("nether_gateway", "Impel Down", 55466, -5200, 500));
        islands.add(island("jaya", "Jaya", 28907, -420, 1300));
        islands.add(island("kuraigana", "Kuraigana", 39040, -1386, 1300));
        islands.add(island("little_garden", "Little Garden", 14401, 958, 2400));
        islands.add(island("polestar_islands", "Loguetown", 13228, 14393, 900));
        islands.add(island("long_ring_long_land", "Long Ring Long Land", 40682, 1200, 700));
        islands.add(island("marineford", "Marineford", 57994, -420, 800));
        islands.add(island("mirror_ball_island", "Mirror Ball Island", 27307, 39457, 500));
        islands.add(island("starter_west_blue", "Ohara", -32000, -37801, 800));
        islands.add(island("organ_islands", "Orange Town", 32000, 34268, 900));
        islands.add(island("oykot_kingdom", "Oykot Kingdom", 23787, 15497, 1050));
        islands.add(island("sabaody", "Sabaody", 55466, 462, 1200));
        islands.add(island("shells_town", "Shells Town", 41973, 42549, 750));
        islands.add(island("shimotsuki_village", "Shimotsuki Village", 47839, 23226, 1150));
        islands.add(island("gecko_islands", "Gecko Islands", 28597, 30624, 900));
        islands.add(island("tequila_wolf", "Tequila Wolf", 60636, 15497, 3000));
        islands.add(island("thriller_bark", "Thriller Bark", 52426, 1050, 1100));
        islands.add(island("water_7", "Water 7", 47253, -42, 1200));
        islands.add(island("cactus_island", "Whisky Peak", 10348, 1008, 1100));
        islands.add(island("sixis", "Sixis", 42560, 16601, 600));
        islands.add(island("enies_lobby", "Enies Lobby", 52863, -1444, 850));
        islands.add(island("torino_kingdom", "Torino Kingdom", 48778, -34599, 600));
        islands.add(island("fishman_island", "Fish-Man Island", -62900, -2500, 1300));
        islands.add(island("punk_hazard", "Punk Hazard", -51946, -1890, 1150));
        islands.add(island("dressrosa", "Dressrosa", -47253, 0, 1750));
        islands.add(island("skypiea", "Skypiea", 32469, 0, 1600));
        islands.add(island("wano", "Wano Country", -30357, 630, 1800));
        islands.add(island("whole_cake", "Whole Cake Island", -36917, 756, 1400));
        islands.add(island("zou", "Zou", -41386, 816, 2400));
        islands.add(island("rum_wolf", "Rum Wolf", -60636, 15497, 1700));
        islands.add(island("bourbon_wolf", "Bourbon Wolf", -60636, -15497, 1700));
        islands.add(island("vodka_wolf", "Vodka Wolf", 60636, -15497, 1700));
        ISLANDS = Collections.unmodifiableList(islands);

        // LinkedHashMap keeps insertion order; a repeated id would replace the earlier entry in
        // this map while both stay in ISLANDS.
        Map<String, IslandDefinition> byId = new LinkedHashMap<>();
        Map<Long, List<IslandDefinition>> byCell = new HashMap<>();
        for (IslandDefinition island : islands) {
            byId.put(island.getId(), island);
            index(island, byCell);
        }
        BY_ID = Collections.unmodifiableMap(byId);
        // Each cell list is wrapped separately because wrapping only the outer map would leave its
        // lists mutable.
        Map<Long, List<IslandDefinition>> immutableCells = new HashMap<>();
        for (Map.Entry<Long, List<IslandDefinition>> entry : byCell.entrySet()) {
            immutableCells.put(entry.getKey(), Collections.unmodifiableList(entry.getValue()));
        }
        BY_CELL = Collections.unmodifiableMap(immutableCells);
    }

    private LegacyImportedCatalog() {}

    private static IslandDefinition island(String id, String name, int x, int z, int radius) {
        return new IslandDefinition(id, name, x, z, radius, historicalRegion(x, z));
    }

    /**
     * Checks run in a fixed order, so an island near a red-line band is RED_LINE even if it also
     * lies in the Grand Line or Calm Belt bands. Outside all bands the quadrant decides: z > 0
     * with x > 0 gives EAST_BLUE, z > 0 with x <= 0 gives NORTH_BLUE, z <= 0 with x > 0 gives
     * SOUTH_BLUE, otherwise WEST_BLUE.
     */
    private static RegionType historicalRegion(int x, int z) {
        if (Math.abs(x) <= OnePieceGeography.RED_LINE_HALF_WIDTH
                || Math.abs(Math.abs(x) - OnePieceGeography.WORLD_RADIUS) <= OnePieceGeography.RED_LINE_HALF_WIDTH) return RegionType.RED_LINE;
        if (Math.abs(z) <= OnePieceGeography.GRAND_LINE_HALF_WIDTH) return RegionType.GRAND_LINE;
        if (Math.abs(z) <= OnePieceGeography.CALM_BELT_OUTER
                || Math.abs(Math.abs(z) - OnePieceGeography.WORLD_HALF_HEIGHT) <= 1_750) return RegionType.CALM_BELT;
        return z > 0 ? (x > 0 ? RegionType.EAST_BLUE : RegionType.NORTH_BLUE)
                : (x > 0 ? RegionType.SOUTH_BLUE : RegionType.WEST_BLUE);
    }

    /**
     * Adds the island to every cell covered by its centre plus or minus (radius + 256). For Drum
     * Island (18433, 840, r 1050) x spans 17127..19739, which is cell 4 only, and z spans
     * -466..2146, which is cells -1 and 0. That gives two cells, (4,-1) and (4,0).
     */
    private static void index(IslandDefinition island, Map<Long, List<IslandDefinition>> cells) {
        int minX = Math.floorDiv(island.getCenterX() - island.getRadius() - 256, CELL_SIZE);
        int maxX = Math.floorDiv(island.getCenterX() + island.getRadius() + 256, CELL_SIZE);
        int minZ = Math.floorDiv(island.getCenterZ() - island.getRadius() - 256, CELL_SIZE);
        int maxZ = Math.floorDiv(island.getCenterZ() + island.getRadius() + 256, CELL_SIZE);
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            long key = cellKey(x, z);
            List<IslandDefinition> list = cells.get(key);
            if (list == null) cells.put(key, list = new ArrayList<>());
            list.add(island);
        }
    }

    public static List<IslandDefinition> all() {
        return ISLANDS;
    }

    /**
     * Versions 1 and below get the shared list unchanged. Later versions get a new list in the
     * same order that keeps each island's position, size and flags, and takes theme and biome from
     * the canonical profile with the same id, if one exists. Fish-Man Island is forced to
     * FISHMAN_ISLAND with MANGROVE regardless of the profile.
     */
    static List<IslandDefinition> forOptions(WorldOptions options) {
        if (options.verticalVersion() <= 1) return ISLANDS;
        Map<String, IslandDefinition> profiles = new HashMap<>();
        for (IslandDefinition island : CanonicalIslandCatalogV11.islands()) profiles.put(island.id(), island);
        List<IslandDefinition> result = new ArrayList<>(ISLANDS.size());
        for (IslandDefinition old : ISLANDS) {
            IslandDefinition profile = profiles.get(old.id());
            IslandTheme theme = profile == null ? old.theme() : profile.theme();
            BiomeProfile biome = profile == null ? old.biomeProfile() : profile.biomeProfile();
            if ("fishman_island".equals(old.id())) {
                theme = IslandTheme.FISHMAN_ISLAND;
                biome = BiomeProfile.MANGROVE;
            }
            result.add(new IslandDefinition(old.id(), old.displayName(), theme, old.centerX(), old.centerZ(),
                    old.radius(), old.size(), old.region(), old.claimable(), old.starterIsland(), old.extracted(),
                    biome, old.kind(), old.layer()));
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Matching ignores case via Locale.ROOT lowercasing; a null id throws NullPointerException at
     * toLowerCase.
     */
    public static Optional<IslandDefinition> byId(String id) {
        return Optional.ofNullable(BY_ID.get(id.toLowerCase(Locale.ROOT)));
    }

    /**
     * Tests only the islands indexed into the cell holding (x, z), and returns the first one whose
     * contains check passes, in list order. Because indexing pads bounds by 256, a padding larger
     * than that can miss an island whose indexed cells stop short of the query cell.
     */
    public static Optional<IslandDefinition> at(int x, int z, int padding) {
        List<IslandDefinition> candidates = BY_CELL.get(cellKey(Math.floorDiv(x, CELL_SIZE), Math.floorDiv(z, CELL_SIZE)));
        if (candidates == null) return Optional.empty();
        for (IslandDefinition island : candidates) if (island.contains(x, z, padding)) return Optional.of(island);
        return Optional.empty();
    }

    /**
     * Linear scan over all islands; the strict comparison means that on equal distances the
     * earlier island in the list wins.
     */
    public static IslandDefinition nearest(double x, double z) {
        IslandDefinition best = null;
        long bestDistance = Long.MAX_VALUE;
        for (IslandDefinition island : ISLANDS) {
            long distance = island.distanceSquared(x, z);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = island;
            }
        }
        return best;
    }

    /**
     * Packs x into the high 32 bits and z into the low 32. Masking z stops a negative z from
     * sign-extending over x: (0, -1) becomes 0x00000000FFFFFFFF, not -1.
     */
    private static long cellKey(int x, int z) {
        return ((long) x << 32) ^ ((long) z & 0xFFFF_FFFFL);
    }
}
