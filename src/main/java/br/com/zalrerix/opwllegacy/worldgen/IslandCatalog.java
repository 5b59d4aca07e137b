/*
 * Builds the island list for the configured world options, then for each seed adds procedurally
 * placed minor islands and indexes everything by id and by 2048-block grid cell for point lookups.
 * configure replaces the canonical list and id map and drops every cached seed index. byId and
 * index call configure with WorldOptions.active() if nothing has been configured yet. Seed indexes
 * live in a 16-entry least-recently-used cache that is touched only inside class-synchronized
 * methods.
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
import java.util.Random;
import java.util.function.Predicate;

/**
 * Canonical islands projected for the configured world, plus seeded procedural
 * minor islands; the per-seed index is cached.
 */
public final class IslandCatalog {
    private static final int CELL_SIZE = 2048;
    /**
     * This map is access-ordered: each get moves a seed to the end, and a put that grows the map
     * past 16 evicts the least recently used seed.
     */
    private static final Map<Long, Index> SEEDS = new LinkedHashMap<Long, Index>(16, 0.75F, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Index> eldest) { return size() > 16; }
    };
    private static volatile WorldOptions configured;
    /**
     * Until configure runs, all() returns this legacy list while the canonical id map stays empty.
     */
    private static volatile List<IslandDefinition> canonical = LegacyImportedCatalog.all();
    private static volatile Map<String, IslandDefinition> canonicalById = Collections.emptyMap();

    private IslandCatalog() {}

    public static synchronized void configure(WorldOptions options) {
        if (options.equals(configured)) return;
        List<IslandDefinition> result = new ArrayList<>();
        // Version 1 uses the legacy imported layout; later versions use the
        // generated v11 catalog.
        List<IslandDefinition> source = new ArrayList<>(options.layoutVersion() == 1
                ? LegacyImportedCatalog.forOptions(options)
                : CanonicalIslandCatalogV11.islands());
        // Layout v2+ adds Fish-Man Island on top of the base catalog.
        if (options.layoutVersion() > 1) source.add(new IslandDefinition(
                "fishman_island", "Fish-Man Island", IslandTheme.FISHMAN_ISLAND,
                -62900, -2500, 1300, IslandSize.LARGE, RegionType.GRAND_LINE, true,
                false, true, BiomeProfile.MANGROVE,
                IslandKind.CANONICAL_IMPORTED, IslandLayer.SEA_FLOOR));
        for (IslandDefinition island : source) result.add(WorldMapLayout.project(island, options));
        Map<String, IslandDefinition> ids = new HashMap<>();
        for (IslandDefinition island : result) ids.put(island.id().toLowerCase(Locale.ROOT), island);
        canonical = Collections.unmodifiableList(result);
        canonicalById = Collections.unmodifiableMap(ids);
        configured = options;
        // Cached indexes copy the old canonical list, so they must be dropped once that list
        // changes.
        SEEDS.clear();
    }

    public static List<IslandDefinition> all() { return canonical; }
    public static List<IslandDefinition> all(long seed) { return index(seed).islands; }

    public static Optional<IslandDefinition> byId(String id) {
        if (id == null) return Optional.empty();
        if (configured == null) configure(WorldOptions.active());
        return Optional.ofNullable(canonicalById.get(id.toLowerCase(Locale.ROOT)));
    }

    public static Optional<IslandDefinition> byId(long seed, String id) {
        return Optional.ofNullable(id == null ? null : index(seed).byId.get(id.toLowerCase(Locale.ROOT)));
    }

    public static Optional<IslandDefinition> at(int x, int z, int padding) { return at(0L, x, z, padding); }
    public static Optional<IslandDefinition> at(long seed, int x, int z, int padding) { return at(seed, x, z, padding, island -> true); }

    public static Optional<IslandDefinition> at(long seed, int x, int z, int padding,
            Predicate<IslandDefinition> allowed) {
        Index index = index(seed);
        IslandDefinition best = null; double ratio = Double.MAX_VALUE;
        // Extra cells are searched on each side, with padding rounded up to whole cells: padding 0
        // searches only the point's own cell, 2048 adds one ring, and 2049 adds two. Negative
        // padding counts as 0.
        int cells = (Math.max(0, padding) + CELL_SIZE - 1) / CELL_SIZE;
        for (int cx = Math.floorDiv(x, CELL_SIZE) - cells; cx <= Math.floorDiv(x, CELL_SIZE) + cells; cx++)
            for (int cz = Math.floorDiv(z, CELL_SIZE) - cells; cz <= Math.floorDiv(z, CELL_SIZE) + cells; cz++) {
                List<IslandDefinition> list = index.cells.get(key(cx, cz));
                if (list == null) continue;
                for (IslandDefinition candidate : list)
                    if (allowed.test(candidate) && candidate.contains(x, z, padding)) {
                        // Matches are ranked by squared distance over squared radius. A point 500
                        // from a radius-1000 island scores 0.25 and beats one 300 from a
                        // radius-400 island, which scores 0.5625. Ties keep the first island
                        // found.
                        double d = candidate.distanceSquared(x, z) / ((double) candidate.getRadius() * candidate.getRadius());
                        if (d < ratio) { ratio = d; best = candidate; }
                    }
            }
        return Optional.ofNullable(best);
    }

    public static IslandDefinition nearest(double x, double z) { return nearest(0L, x, z); }

    /**
     * Scans every island for the seed and keeps the first with the smallest squared distance,
     * returning null only if the list is empty.
     */
    public static IslandDefinition nearest(long seed, double x, double z) {
        IslandDefinition best = null; long distance = Long.MAX_VALUE;
        for (IslandDefinition island : all(seed)) {
            long d = island.distanceSquared(x, z);
            if (d < distance) { distance = d; best = island; }
        }
        return best;
    }

    public static synchronized void clearCache() { SEEDS.clear(); }

    private static synchronized Index index(long seed) {
        if (configured == null) configure(WorldOptions.active());
        Index cached = SEEDS.get(seed);
        if (cached != null) return cached;
        List<IslandDefinition> islands = new ArrayList<>(canonical);
        if (configured.layoutVersion() > 1) {
            // The seed is mixed with a fixed constant, so a given seed and set of options always
            // reproduce the same minor islands.
            Random random = new Random(seed ^ 0x51A7D15A9B3L);
            int wanted = configured.minorIslandCount(); int created = 0;
            for (int attempts = 0; created < wanted && attempts < 100_000; attempts++) {
                // Centres fall on a 1,000-block grid inset 4,000 from the edge. With worldRadius
                // 10,000, k is 6 and nextInt(13) - 6 gives -6..6, so x runs from -6,000 to 6,000.
                // z uses worldHalfHeight the same way. The radius chosen below is 180 to 300.
                int x = (random.nextInt((configured.worldRadius() - 4_000) / 1_000 * 2 + 1)
                        - (configured.worldRadius() - 4_000) / 1_000) * 1_000;
                int z = (random.nextInt((configured.worldHalfHeight() - 4_000) / 1_000 * 2 + 1)
                        - (configured.worldHalfHeight() - 4_000) / 1_000) * 1_000;
                RegionType region = OnePieceGeography.regionAt(x, z);
                if (region == RegionType.RED_LINE || region == RegionType.CALM_BELT
                        || !WorldMapLayout.insideBoundary(x, z, 1_000, configured)) continue;
                int radius = 180 + random.nextInt(121);
                if (configured.layoutVersion() >= 3
                        && (region == RegionType.GRAND_LINE
                        || !WorldMapLayout.fitsBlueIsland(x, z, radius, radius, configured))) continue;
                // Keep each minor island clear of every island placed so far.
                int padding = configured.layoutVersion() >= 3 ? 2_500 : 768;
                boolean clear = true;
                // The required gap is both radii plus padding. At layout 3, a radius-200 minor
                // island next to a radius-1,000 island needs its centre at least 3,700 away.
                for (IslandDefinition other : islands) if (Math.hypot(x - other.getCenterX(), z - other.getCenterZ())
                        < radius + other.getRadius() + padding) { clear = false; break; }
                if (!clear) continue;
                // Ids and names are numbered from 1 in acceptance order.
                islands.add(new IslandDefinition("minor_" + (created + 1),
                        "Uncharted Island " + (created + 1), IslandTheme.NORMAL, x, z, radius,
                        IslandSize.TINY, region, true, false, false, BiomeProfile.NORMAL,
                        IslandKind.MINOR_PROCEDURAL, IslandLayer.SURFACE));
                created++;
            }
            // If 100,000 attempts cannot place every requested island, the index fails instead of
            // returning a partial layout. A requested count of 0 skips the loop.
            if (islands.size() != canonical.size() + wanted)
                throw new IllegalStateException("Could not place requested minor islands");
        }
        Index result = new Index(islands); SEEDS.put(seed, result); return result;
    }

    /**
     * Cell x goes into the high 32 bits and z into the low 32 bits. Masking z stops a negative z
     * from sign-extending over x, so key(1, -1) is 0x1_FFFFFFFF.
     */
    private static long key(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    private static final class Index {
        final List<IslandDefinition> islands; final Map<String, IslandDefinition> byId = new HashMap<>();
        final Map<Long, List<IslandDefinition>> cells = new HashMap<>();

        Index(List<IslandDefinition> values) {
            islands = Collections.unmodifiableList(values);
            for (IslandDefinition island : values) {
                byId.put(island.getId(), island);
                // Each island is listed in every cell its bounding square, widened by 256,
                // touches. A centre at (0, 0) with radius 200 spans -456..456, which covers cells
                // -1 and 0 on each axis, four cells in all.
                for (int x = Math.floorDiv(island.getCenterX() - island.getRadius() - 256, CELL_SIZE);
                     x <= Math.floorDiv(island.getCenterX() + island.getRadius() + 256, CELL_SIZE); x++)
                    for (int z = Math.floorDiv(island.getCenterZ() - island.getRadius() - 256, CELL_SIZE);
                         z <= Math.floorDiv(island.getCenterZ() + island.getRadius() + 256, CELL_SIZE); z++)
                        cells.computeIfAbsent(key(x, z), ignored -> new ArrayList<>()).add(island);
            }
        }
    }
}
