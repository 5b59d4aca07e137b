/*
 * Answers placement questions that depend on the level being generated. The current ServerWorld
 * sits in a per-thread slot set by enter and restored when the returned Scope closes; outside a
 * scope generatedHere is false, so islandsNear returns nothing, and terrainHeight uses layer index
 * 0. Village and exploration counts come from an island's theme, layer, size and uniqueness, and
 * anchors are spread around its center by seeded hashes. Imported-island bounds are read once from
 * a bundled CSV at class load, shifted per group for the active options and cached.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.WorldOptions;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.server.ServerWorld;

/** Level-aware structure geography: terrain heights, site anchors and imported-island footprints. */
final class LegacyStructureGeography {
    /**
     * Per-thread, so each generating thread sees only the level it entered.
     */
    private static final ThreadLocal<ServerWorld> LEVEL = new ThreadLocal<>();
    /**
     * Loaded during class initialisation, so a missing or malformed file makes the class fail on
     * first use.
     */
    private static final List<SourceBounds> SOURCE_BOUNDS = loadBounds();
    private static volatile BoundsCache boundsCache;

    private LegacyStructureGeography() {
    }

    /**
     * Saves the level already set so nested scopes restore the outer one; closing the Scope with
     * try-with-resources resets the slot even when generation throws.
     */
    static Scope enter(ServerWorld level) {
        ServerWorld previous = LEVEL.get();
        LEVEL.set(level);
        return new Scope(previous);
    }

    static final class Scope implements AutoCloseable {
        private final ServerWorld previous;

        Scope(ServerWorld previous) {
            this.previous = previous;
        }

        @Override
        public void close() {
            // With no outer level the entry is removed rather than set to null.
            if (previous == null) LEVEL.remove();
            else LEVEL.set(previous);
        }
    }

    static boolean generatedHere(IslandDefinition island) {
        ServerWorld level = LEVEL.get();
        return !island.extracted() && level != null && LayerWorlds.matches(level, island);
    }

    static List<IslandDefinition> islandsNear(long seed, int minX, int minZ, int maxX, int maxZ) {
        List<IslandDefinition> result = new ArrayList<>();
        for (IslandDefinition island : IslandCatalog.all(seed)) {
            // Each island is tested with a box 256 blocks past its radius; center X 1000 and
            // radius 200 reach from 544 to 1456.
            int reach = island.radius() + 256;
            if (generatedHere(island) && island.centerX() + reach >= minX && island.centerX() - reach <= maxX
                    && island.centerZ() + reach >= minZ && island.centerZ() - reach <= maxZ) {
                result.add(island);
            }
        }
        return result;
    }

    static int terrainHeight(long seed, int x, int z) {
        ServerWorld level = LEVEL.get();
        int page = level == null ? 0 : LayerWorlds.getLayerIndex(level);
        // Layer index -2 is flat at 208 and index 1 uses sky islands only; any other index,
        // including 0 with no level entered, uses OnePieceGeography.
        if (page == -2) return 208;
        if (page == 1) {
            IslandDefinition island = IslandCatalog.at(seed, x, z, 0,
                            candidate -> candidate.layer() == IslandLayer.SKY)
                    .orElse(null);
            if (island != null && island.layer() == IslandLayer.SKY) {
                // Height falls from 130 where distanceRatio is 0 to 96 at 1 and beyond, truncated:
                // ratio 0.5 gives 96 + 17 = 113. Spots off any sky island return 0.
                return 96 + (int) (Math.max(0.0, 1.0 - island.distanceRatio(x, z)) * 34.0);
            }
            return 0;
        }
        return OnePieceGeography.terrainHeight(seed, x, z);
    }

    static int villageCount(IslandDefinition island) {
        // Villages are skipped on extracted, gateway and special islands and on SEA_FLOOR and
        // UNDERWATER layers; then MEDIUM, LARGE and HUGE give 1, 2 and 3.
        if (island.extracted() || gateway(island) || special(island)
                || island.layer() == IslandLayer.SEA_FLOOR || island.layer() == IslandLayer.UNDERWATER) {
            return 0;
        }
        switch (island.size()) {
            case MEDIUM:
                return 1;
            case LARGE:
                return 2;
            case HUGE:
                return 3;
            default:
                return 0;
        }
    }

    static int explorationSiteCount(IslandDefinition island) {
        // BALTIGO and PUNK_HAZARD islands and UNDERWATER-layer islands can get exploration sites
        // though not villages. A unique island gets one more than its size gives, so a unique
        // LARGE island has 4.
        if (island.extracted() || gateway(island) || island.theme() == IslandTheme.MARIEJOIS
                || island.theme() == IslandTheme.MARINEFORD || island.theme() == IslandTheme.SKYPIEA
                || island.theme() == IslandTheme.ZOU || island.layer() == IslandLayer.SEA_FLOOR) return 0;
        int base;
        switch (island.size()) {
            case SMALL:
                base = 1;
                break;
            case MEDIUM:
                base = 2;
                break;
            case LARGE:
                base = 3;
                break;
            case HUGE:
                base = 4;
                break;
            default:
                base = 0;
                break;
        }
        return base + (island.unique() ? 1 : 0);
    }

    static BlockPos villageAnchor(long seed, IslandDefinition island, int index) {
        // Angle and distance come from two hashes of the seed plus id hash, told apart by salts 17
        // and 23; distance lands between 18% and 54% of the radius, so radius 200 with roll 0.5
        // gives 72 blocks. Y stays 0.
        double angle = unit(mix(seed + island.id().hashCode(), index, 17)) * Math.PI * 2.0;
        double distance = island.radius() * (0.18 + unit(mix(seed + island.id().hashCode(), index, 23)) * 0.36);
        return new BlockPos(
                island.centerX() + (int) Math.round(Math.cos(angle) * distance), 0,
                island.centerZ() + (int) Math.round(Math.sin(angle) * distance));
    }

    static BlockPos explorationAnchor(long seed, IslandDefinition island, int index) {
        // Exploration anchors use their own multipliers and salts and a ring from 34% to 74% of
        // the radius, 68 to 148 blocks at radius 200, overlapping the village ring between 34% and
        // 54%.
        double angle = unit(mix(seed + island.id().hashCode() * 31L, index, 41)) * Math.PI * 2.0;
        double distance = island.radius() * (0.34 + unit(mix(seed + island.id().hashCode() * 43L, index, 47)) * 0.40);
        return new BlockPos(
                island.centerX() + (int) Math.round(Math.cos(angle) * distance), 0,
                island.centerZ() + (int) Math.round(Math.sin(angle) * distance));
    }

    static boolean importedFootprint(ChunkPos chunk, int padding) {
        WorldOptions options = WorldOptions.active();
        if (!options.importedIslands()) return false;
        // The chunk's bounds from its four accessors are widened by padding on every side.
        return importedFootprint(chunk.func_180334_c() - padding, chunk.func_180333_d() - padding,
                chunk.func_180332_e() + padding, chunk.func_180330_f() + padding, options);
    }

    static boolean importedFootprint(int minX, int minZ, int maxX, int maxZ, WorldOptions options) {
        if (!options.importedIslands()) return false;
        for (SourceBounds bounds : projectedBounds(options)) {
            if (maxX >= bounds.minX && minX <= bounds.maxX
                    && maxZ >= bounds.minZ && minZ <= bounds.maxZ) return true;
        }
        return false;
    }

    // Source bounds shifted by each group's chunk offset, cached per options instance.
    private static List<SourceBounds> projectedBounds(WorldOptions options) {
        BoundsCache cached = boundsCache;
        // Cache hits compare options by identity, so a new options object rebuilds even if its
        // settings match; only the latest is kept, and the locked recheck stops racing threads
        // from building it twice.
        if (cached != null && cached.options == options) return cached.bounds;
        synchronized (LegacyStructureGeography.class) {
            cached = boundsCache;
            if (cached != null && cached.options == options) return cached.bounds;
            List<SourceBounds> result = new ArrayList<>();
            for (SourceBounds b : SOURCE_BOUNDS) {
                WorldMapLayout.ChunkOffset offset =
                        WorldMapLayout.translationForGroup(b.id, options);
                // Offsets are in chunks and become blocks times 16, so 3 chunks move a box 48
                // blocks.
                int dx = offset.dxChunks() * 16;
                int dz = offset.dzChunks() * 16;
                result.add(new SourceBounds(
                        b.id, b.minX + dx, b.maxX + dx, b.minZ + dz, b.maxZ + dz));
            }
            // The list is sealed before the volatile write publishes it to unlocked readers.
            result = Collections.unmodifiableList(result);
            boundsCache = new BoundsCache(options, result);
            return result;
        }
    }

    /**
     * Skips the header, then keeps rows with at least 11 columns whose column 3 parses as true,
     * reading the id from column 0 and min X, max X, min Z, max Z from columns 7 to 10. Read and
     * parse failures are rethrown as IllegalStateException.
     */
    private static List<SourceBounds> loadBounds() {
        List<SourceBounds> result = new ArrayList<>();
        try (InputStream stream = BundledWorldResources.open(
                "data/opwllegacy/world_layout/compact_v12_bounds.csv")) {
            // This throw sits inside the try, so the catch below wraps it as the cause.
            if (stream == null) throw new IllegalStateException("Missing imported structure-protection bounds");
            try (BufferedReader reader =
                         new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                // Skip the header row.
                reader.readLine();
                String line;
                while ((line = reader.readLine()) != null) {
                    // A plain split has no quoting and drops trailing empty fields, so a row
                    // ending in blank columns can fall under 11 and be skipped.
                    String[] c = line.split(",");
                    if (c.length < 11 || !Boolean.parseBoolean(c[3])) continue;
                    result.add(new SourceBounds(c[0], Integer.parseInt(c[7]), Integer.parseInt(c[8]),
                            Integer.parseInt(c[9]), Integer.parseInt(c[10])));
                }
            }
        } catch (Exception failure) {
            throw new IllegalStateException("Cannot load imported structure-protection bounds", failure);
        }
        // Exactly 39 kept rows are required; fewer or more stop loading.
        if (result.size() != 39) throw new IllegalStateException("Expected all 39 imported structure-protection groups");
        return Collections.unmodifiableList(result);
    }

    private static boolean gateway(IslandDefinition i) {
        return i.theme() == IslandTheme.NETHER_GATEWAY || i.theme() == IslandTheme.END_GATEWAY;
    }

    private static boolean special(IslandDefinition i) {
        switch (i.theme()) {
            case MARINEFORD:
            case MARIEJOIS:
            case BALTIGO:
            case PUNK_HAZARD:
            case SKYPIEA:
            case ZOU:
                return true;
            default:
                return false;
        }
    }

    private static final class SourceBounds {
        final String id;
        final int minX, maxX, minZ, maxZ;

        SourceBounds(String id, int minX, int maxX, int minZ, int maxZ) {
            this.id = id;
            this.minX = minX;
            this.maxX = maxX;
            this.minZ = minZ;
            this.maxZ = maxZ;
        }
    }

    private static final class BoundsCache {
        final WorldOptions options;
        final List<SourceBounds> bounds;

        BoundsCache(WorldOptions options, List<SourceBounds> bounds) {
            this.options = options;
            this.bounds = bounds;
        }
    }

    // Deterministic 64-bit hash of a seed and two integers.
    private static long mix(long seed, int x, int z) {
        // Other constants and shifts than the catalog's mix, so the same inputs hash differently
        // in the two classes.
        long h = seed ^ 0x9E3779B97F4A7C15L;
        h ^= x * 0xBF58476D1CE4E5B9L;
        h = Long.rotateLeft(h, 27);
        h ^= z * 0x94D049BB133111EBL;
        h ^= h >>> 30; h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27; h *= 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }

    // Maps the top 53 bits of a hash to [0, 1).
    private static double unit(long value) {
        return (value >>> 11) * 0x1.0p-53;
    }
}
