/*
 * Loads three bundled CSV tables of island centers, bounds and Blue-region targets when the class
 * initializes, then maps each island's source position onto a world whose size, corner rounding
 * and north direction come from WorldOptions. project and translationForGroup read chunk offsets
 * from a single-slot cache that holds the offsets of every entry for one options instance.
 * validate projects every bounds row, checks boundary fit, Blue clearances and pairwise spacing,
 * and memoizes the resulting message per geometry string. Layout version 1 or lower leaves
 * positions untouched, and any loader failure aborts class initialization with an
 * IllegalStateException.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.WorldOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public final class WorldMapLayout {
    private static final String RESOURCE = "data/opwllegacy/world_layout/compact_v12.csv";
    private static final Set<String> SEAM_GROUPS = Set.of("tequila_wolf", "rum_wolf", "vodka_wolf", "bourbon_wolf", "fishman_island", "mariejois");
    /**
     * Static initializers run in declaration order. load must finish before loadBounds, which
     * compares its ids with ENTRIES, and loadBounds must finish before loadBlues, which derives
     * its expected ids from BOUNDS. Reordering these fields would hit a null map.
     */
    private static final Map<String, Entry> ENTRIES = load();
    /**
     * Single slot holding the offsets computed for the last options instance; volatile so the
     * unsynchronized read in cachedTranslation sees a fully built cache.
     */
    private static volatile ProjectionCache projectionCache;
    private static final List<Bounds> BOUNDS = loadBounds();
    public static final int BLUE_COAST_CLEARANCE = 2500;
    private static final Map<String, BlueEntry> BLUES = loadBlues();
    // Access-ordered LRU of validation results keyed by the geometry settings.
    private static final Map<String, String> VALIDATION_CACHE = Collections.synchronizedMap(new LinkedHashMap<>(128, 0.75F, true) {
        // Called after each insertion. Once a 129th key lands, the least recently accessed result
        // is dropped, so at most 128 geometries are kept.
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return this.size() > 128;
        }
    });

    private WorldMapLayout() {
    }

    /**
     * Public entry to the same boundary test that validation uses, so callers and validation agree
     * on what lies inside.
     */
    public static boolean insideBoundary(int x, int z, int inset, WorldOptions options) {
        return insideRounded(x, z, inset, options);
    }

    public static IslandDefinition project(IslandDefinition source, WorldOptions options) {
        // A source marked extracted stays extracted only when imported islands are enabled;
        // otherwise it is rebuilt as a canonical generated island.
        boolean extracted = source.extracted() && options.importedIslands();
        IslandKind kind = source.extracted() && !options.importedIslands() ? IslandKind.CANONICAL_GENERATED : source.kind();
        // Returns the same instance when no move applies and the extracted flag is unchanged. An
        // id missing from ENTRIES whose flag changed still gets a new definition, at its own
        // center with a zero offset.
        if ((options.layoutVersion() <= 1 || !ENTRIES.containsKey(source.id())) && extracted == source.extracted()) {
            return source;
        } else {
            Entry entry = ENTRIES.get(source.id());
            // With a layout entry, the new center starts from the entry's source coordinates
            // rather than the definition's, and each chunk offset is multiplied by 16 before being
            // added.
            WorldMapLayout.ChunkOffset offset = options.layoutVersion() > 1 && entry != null ? cachedTranslation(entry, options) : new WorldMapLayout.ChunkOffset(0, 0);
            return new IslandDefinition(
                    source.id(),
                    source.displayName(),
                    source.theme(),
                    (entry != null && options.layoutVersion() > 1 ? entry.sourceX() : source.centerX()) + offset.dxChunks() * 16,
                    (entry != null && options.layoutVersion() > 1 ? entry.sourceZ() : source.centerZ()) + offset.dzChunks() * 16,
                    source.radius(),
                    source.size(),
                    source.region(),
                    source.claimable(),
                    source.starterIsland(),
                    extracted,
                    source.biomeProfile(),
                    kind,
                    source.layer()
            );
        }
    }

    /**
     * Unlike project, an unknown id here is an error rather than a zero offset, but only for
     * layout versions above 1.
     */
    public static WorldMapLayout.ChunkOffset translationForGroup(String groupId, WorldOptions options) {
        if (options.layoutVersion() <= 1) {
            return new WorldMapLayout.ChunkOffset(0, 0);
        } else {
            Entry entry = ENTRIES.get(groupId);
            if (entry == null) {
                throw new IllegalArgumentException("Unknown canonical imported island group: " + groupId);
            } else {
                return cachedTranslation(entry, options);
            }
        }
    }

    private static WorldMapLayout.ChunkOffset cachedTranslation(Entry entry, WorldOptions options) {
        ProjectionCache cached = projectionCache;
        // Double-checked locking: the slot is reread under the class lock so that threads arriving
        // with a new options instance compute the table once. Options are compared by identity, so
        // an equal but distinct instance rebuilds the table, and alternating between two instances
        // rebuilds it every time.
        if (cached == null || cached.options() != options) {
            synchronized (WorldMapLayout.class) {
                cached = projectionCache;
                if (cached == null || cached.options() != options) {
                    Map<String, WorldMapLayout.ChunkOffset> offsets = new LinkedHashMap<>();

                    // Every entry is translated, in file order, so later lookups for other ids
                    // with the same options are plain map reads.
                    for (Entry value : ENTRIES.values()) {
                        offsets.put(value.id(), translation(value, options));
                    }

                    cached = new ProjectionCache(options, Collections.unmodifiableMap(offsets));
                    projectionCache = cached;
                }
            }
        }

        return cached.offsets().get(entry.id());
    }

    // Scales the compact layout to the configured world size; seam groups keep their distance from the world edge.
    private static WorldMapLayout.ChunkOffset translation(Entry entry, WorldOptions options) {
        // Blue targets are used only from layout version 3; before that, x starts from the source
        // center.
        BlueEntry blue = options.layoutVersion() >= 3 ? BLUES.get(entry.id()) : null;
        double baseX = blue == null ? entry.sourceX() : blue.x;
        // Non-seam groups scale x by worldRadius/64000, so sourceX 10000 at radius 96000 becomes
        // 15000. Seam groups instead shift by the radius difference away from x = 0, so sourceX
        // -20000 at radius 96000 becomes -52000. Because signum of 0 is 0, an entry at x = 0 stays
        // in place.
        double desiredX = SEAM_GROUPS.contains(entry.id())
                ? entry.sourceX() + Math.signum(entry.sourceX()) * (options.worldRadius() - 64000)
                : baseX * (options.worldRadius() / 64000.0);
        double desiredZ = blue == null ? entry.compactZ() : blue.z;
        // A z within 7000 of zero is kept. The part beyond 7000 is stretched by (halfHeight -
        // 7000)/25000: compactZ 10000 at half height 19500 becomes 7000 + 3000 * 12500 / 25000 =
        // 8500, and half height 32000 leaves it unchanged.
        if (Math.abs(desiredZ) > 7000.0) {
            desiredZ = Math.copySign(7000.0 + (Math.abs(desiredZ) - 7000.0) * (options.worldHalfHeight() - 7000.0) / 25000.0, desiredZ);
        }

        // The flip comes after compression, so both hemispheres are compressed alike.
        if (options.northNegative()) {
            desiredZ = -desiredZ;
        }

        // The offset is measured from sourceZ, not compactZ, and rounded to whole chunks: a shift
        // of 5000 is 312.5 chunks and rounds to 313. toIntExact throws ArithmeticException if the
        // result exceeds int range.
        return new WorldMapLayout.ChunkOffset(
                Math.toIntExact(Math.round((desiredX - entry.sourceX()) / 16.0)),
                Math.toIntExact(Math.round((desiredZ - entry.sourceZ()) / 16.0))
        );
    }

    public static void validate(WorldOptions options) {
        if (options.layoutVersion() > 1) {
            // The key holds every option that validationProblem reads, so options with equal keys
            // share one cached verdict.
            String geometry = options.layoutVersion()
                    + ":"
                    + options.worldRadius()
                    + ":"
                    + options.worldHalfHeight()
                    + ":"
                    + options.worldCornerRadius()
                    + ":"
                    + options.northNegative()
                    + ":"
                    + options.importedIslands();
            // An empty string means valid and is cached like any message, so a geometry is checked
            // at most once while its key stays in the LRU.
            String problem = VALIDATION_CACHE.computeIfAbsent(geometry, ignored -> {
                String issue = validationProblem(options);
                // A failing geometry with rounded corners gets a second full check with corners
                // set to 0; if that check passes, a hint about corner rounding is appended.
                if (!issue.isEmpty() && options.worldCornerRadius() > 0 && validationProblem(options.toBuilder().worldCornerRadius(0).build()).isEmpty()) {
                    return issue + " Set rounded corners to 0 to keep this map size and orientation.";
                } else {
                    return issue;
                }
            });
            if (!problem.isEmpty()) {
                throw new IllegalArgumentException(problem);
            }
        }
    }

    /**
     * Checks run in BOUNDS order and the first failure is returned as a message; the empty string
     * means every check passed. Offsets come from translation directly, not from the projection
     * cache.
     */
    private static String validationProblem(WorldOptions options) {
        List<WorldMapLayout.ProjectedBounds> projected = new ArrayList<>(BOUNDS.size());

        for (Bounds bounds : BOUNDS) {
            Entry entry = ENTRIES.get(bounds.id());
            WorldMapLayout.ChunkOffset shift = translation(entry, options);
            int x = entry.sourceX() + shift.dxChunks() * 16;
            int z = entry.sourceZ() + shift.dzChunks() * 16;
            // From version 3, Blue islands are tested by their footprint box. Seam groups need
            // only coast clearance; the rest must also meet the x limits of fitsBlueIsland.
            if (options.layoutVersion() >= 3 && bounds.region().endsWith("_BLUE")) {
                int halfWidth = footprintHalfWidth(bounds, entry);
                int halfDepth = footprintHalfDepth(bounds, entry);
                boolean fits = SEAM_GROUPS.contains(bounds.id())
                        ? hasBlueCoastClearance(x, z, halfWidth, halfDepth, options)
                        : fitsBlueIsland(x, z, halfWidth, halfDepth, options);
                if (!fits) {
                    return "The selected geography puts " + bounds.id() + " too close to a Calm Belt or Red Line.";
                }
            }

            // Non-seam islands in regions ending in BLUE need 500 of extra inset. fishman_island
            // and mariejois skip the boundary test entirely.
            int margin = bounds.region().endsWith("BLUE") && !SEAM_GROUPS.contains(bounds.id()) ? 500 : 0;
            if (!Set.of("fishman_island", "mariejois").contains(bounds.id()) && !insideRounded(x, z, bounds.radius() + margin, options)) {
                return "The selected map size/corners cut off " + bounds.id() + ". Reduce rounded corners or increase north-south size.";
            }

            // For imported islands, all four corners of the bounding box, moved by the same chunk
            // offset, must lie inside the boundary with no inset.
            if (options.importedIslands() && bounds.imported()) {
                for (int bx : new int[]{bounds.minX(), bounds.maxX()}) {
                    for (int bz : new int[]{bounds.minZ(), bounds.maxZ()}) {
                        if (!insideRounded(bx + shift.dxChunks() * 16, bz + shift.dzChunks() * 16, 0, options)) {
                            return "Imported island " + bounds.id() + " does not fit the selected rounded boundary.";
                        }
                    }
                }
            }

            projected.add(new WorldMapLayout.ProjectedBounds(bounds, x, z));
        }

        // Each unordered pair is compared once, 14196 pairs for 169 rows. fishman_island is
        // excluded on either side.
        for (int i = 0; i < projected.size(); i++) {
            WorldMapLayout.ProjectedBounds left = projected.get(i);
            if (left.bounds().id().equals("fishman_island")) {
                continue;
            }

            for (int j = i + 1; j < projected.size(); j++) {
                WorldMapLayout.ProjectedBounds right = projected.get(j);
                if (right.bounds().id().equals("fishman_island")) {
                    continue;
                }

                // Surface and sea-floor islands may share the same horizontal area.
                if ((left.bounds().layer().equals("SURFACE") && right.bounds().layer().equals("SEA_FLOOR")) || (right.bounds().layer().equals("SURFACE") && left.bounds().layer().equals("SEA_FLOOR"))) {
                    continue;
                }

                int dx = Math.abs(left.x() - right.x());
                int dz = Math.abs(left.z() - right.z());
                // Same-region Blue pairs need 2500 of open water between their footprints. For
                // example, dx 6000 with half widths 1000 and 1500 leaves waterX 3500; with waterZ
                // 0 the distance is 3500, so the pair passes.
                if (options.layoutVersion() >= 3 && left.bounds().region().endsWith("_BLUE") && left.bounds().region().equals(right.bounds().region())) {
                    int waterX = Math.max(0, dx - footprintHalfWidth(left.bounds(), ENTRIES.get(left.bounds().id())) - footprintHalfWidth(right.bounds(), ENTRIES.get(right.bounds().id())));
                    int waterZ = Math.max(0, dz - footprintHalfDepth(left.bounds(), ENTRIES.get(left.bounds().id())) - footprintHalfDepth(right.bounds(), ENTRIES.get(right.bounds().id())));
                    if (Math.hypot(waterX, waterZ) < 2500.0) {
                        return "Blue islands are too close: " + left.bounds().id() + " and " + right.bounds().id() + ".";
                    }
                }

                // Boxes overlap when both axis distances fall short of the summed half extents
                // plus 384, or plus 512 if either island is imported. The pair also fails when the
                // centers are closer than the two radii plus 128.
                int gap = !left.bounds().imported() && !right.bounds().imported() ? 384 : 512;
                boolean overlaps = dx < left.bounds().halfWidth() + right.bounds().halfWidth() + gap && dz < left.bounds().halfDepth() + right.bounds().halfDepth() + gap;
                if (overlaps || Math.hypot(dx, dz) < left.bounds().radius() + right.bounds().radius() + 128) {
                    return "The selected geography overlaps " + left.bounds().id() + " and " + right.bounds().id() + ".";
                }
            }
        }

        return "";
    }

    // Tests a point against the world rectangle with rounded corners, shrunk by the inset.
    private static boolean insideRounded(int x, int z, int inset, WorldOptions options) {
        // An inset larger than the radius or half height makes width or height negative, and then
        // no point counts as inside.
        int width = options.worldRadius() - inset;
        int height = options.worldHalfHeight() - inset;
        // The corner radius shrinks with the inset and stops at 0. At 0, dx and dz are always 0,
        // which reduces the test to a plain rectangle.
        int corner = Math.max(0, options.worldCornerRadius() - inset);
        if (Math.abs(x) <= width && Math.abs(z) <= height) {
            // Only the part of the point past the start of the corner arc counts. With radius
            // 10000, half height 5000, corner 1000 and no inset, the point (9800, 4800) gives dx =
            // dz = 800, and 1280000 > 1000000 puts it outside. Long products keep the squares from
            // overflowing int.
            int dx = Math.max(0, Math.abs(x) - (width - corner));
            int dz = Math.max(0, Math.abs(z) - (height - corner));
            return (long)dx * dx + (long)dz * dz <= (long)corner * corner;
        } else {
            return false;
        }
    }

    private static Map<String, BlueEntry> loadBlues() {
        Map<String, BlueEntry> entries = new LinkedHashMap<>();
        String resource = "data/opwllegacy/world_layout/blues_v13.csv";

        // A missing resource is raised as an IOException and wrapped like parse errors. The
        // resulting IllegalStateException escapes the static initializer and fails class
        // initialization.
        try (InputStream stream = BundledWorldResources.open(resource)) {
            if (stream == null) {
                throw new IOException("Missing spaced Blues layout");
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                if (!"id,center_x,center_z".equals(reader.readLine())) {
                    throw new IOException("Invalid Blues layout header");
                }

                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split(",", -1);
                    // The limit -1 keeps trailing empty fields, so a row with a trailing comma
                    // fails the length check. A non-null return from put flags a duplicate id.
                    if (fields.length != 3 || entries.put(fields[0], new BlueEntry(Integer.parseInt(fields[1]), Integer.parseInt(fields[2]))) != null) {
                        throw new IOException("Invalid or duplicate Blues layout row: " + line);
                    }
                }
            }

            // The id set must equal exactly the ids of BOUNDS rows whose region ends in _BLUE,
            // with no extras and none missing.
            Set<String> expected = BOUNDS.stream().filter(b -> b.region().endsWith("_BLUE")).map(Bounds::id).collect(Collectors.toSet());
            if (!entries.keySet().equals(expected)) {
                throw new IOException("Spaced layout must cover every Blue island exactly once");
            }
        } catch (IOException | NumberFormatException exception) {
            throw new IllegalStateException("Could not load spaced Blues layout", exception);
        }

        return Collections.unmodifiableMap(entries);
    }

    public static boolean hasBlueCoastClearance(int x, int z, int halfWidth, int halfDepth, WorldOptions options) {
        // Both conditions use the footprint edges nearest the limits. The inner z edge must be at
        // least 9500 from z = 0, and the outer z edge at least 4250 below the world's half height
        // at the outer x edge.
        return Math.abs((double) z) - halfDepth >= 9500.0
                && northSouthLimit(Math.abs((double) x) + halfWidth, options) - Math.abs((double) z) - halfDepth >= 4250.0;
    }

    public static boolean fitsBlueIsland(int x, int z, int halfWidth, int halfDepth, WorldOptions options) {
        // Adds x limits on top of coast clearance. The inner x edge must be at least 4400 from x =
        // 0, and the outer x edge no farther than worldRadius minus RED_LINE_HALF_WIDTH minus
        // BLUE_COAST_CLEARANCE.
        return hasBlueCoastClearance(x, z, halfWidth, halfDepth, options)
                && Math.abs((double) x) - halfWidth >= 4400.0
                && Math.abs((double) x) + halfWidth <= options.worldRadius() - OnePieceGeography.RED_LINE_HALF_WIDTH - BLUE_COAST_CLEARANCE;
    }

    // Half height of the world at the given x, following the rounded corner arc.
    private static double northSouthLimit(double x, WorldOptions options) {
        double corner = options.worldCornerRadius();
        // Before the arc starts, the full half height applies; at or past the radius, only the
        // straight part below the arc remains.
        if (corner <= 0 || x <= options.worldRadius() - corner) {
            return options.worldHalfHeight();
        } else if (x >= options.worldRadius()) {
            return options.worldHalfHeight() - corner;
        } else {
            // Height of the circle at dx past the arc start. With radius 10000, half height 5000,
            // corner 1000 and x 9600, dx is 600 and sqrt(1000000 - 360000) = 800, so the limit is
            // 4800. Math.max keeps the square root argument from going negative.
            double dx = x - (options.worldRadius() - corner);
            return options.worldHalfHeight() - corner + Math.sqrt(Math.max(0.0, corner * corner - dx * dx));
        }
    }

    private static int footprintHalfWidth(Bounds bounds, Entry entry) {
        // Imported islands use the larger of their radius and the farthest bounding-box edge from
        // the source center: sourceX 100, minX -400, maxX 900 and radius 500 give 800. Other
        // islands use their radius alone.
        return bounds.imported() ? Math.max(bounds.radius(), Math.max(entry.sourceX() - bounds.minX(), bounds.maxX() - entry.sourceX())) : bounds.radius();
    }

    private static int footprintHalfDepth(Bounds bounds, Entry entry) {
        return bounds.imported() ? Math.max(bounds.radius(), Math.max(entry.sourceZ() - bounds.minZ(), bounds.maxZ() - entry.sourceZ())) : bounds.radius();
    }

    private static List<Bounds> loadBounds() {
        List<Bounds> bounds = new ArrayList<>();
        String resource = "data/opwllegacy/world_layout/compact_v12_bounds.csv";

        try (InputStream stream = BundledWorldResources.open(resource)) {
            if (stream == null) {
                throw new IOException("Missing compact layout bounds");
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                // The header must match exactly, column order included, because fields are read by
                // position below.
                if (!"id,region,layer,imported,radius,half_width,half_depth,min_x,max_x,min_z,max_z".equals(reader.readLine())) {
                    throw new IOException("Invalid compact bounds header");
                }

                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split(",", -1);
                    if (fields.length != 11) {
                        throw new IOException("Invalid compact bounds row: " + line);
                    }
                    // Boolean.parseBoolean yields true only for a case-insensitive "true", so any
                    // other imported value reads as false without error.
                    bounds.add(new Bounds(
                            fields[0],
                            fields[1],
                            fields[2],
                            Boolean.parseBoolean(fields[3]),
                            Integer.parseInt(fields[4]),
                            Integer.parseInt(fields[5]),
                            Integer.parseInt(fields[6]),
                            Integer.parseInt(fields[7]),
                            Integer.parseInt(fields[8]),
                            Integer.parseInt(fields[9]),
                            Integer.parseInt(fields[10])
                    ));
                }
            }

            // Requires 169 distinct ids, exactly 39 imported rows and the same id set as ENTRIES,
            // so every later ENTRIES.get on a bounds id finds an entry.
            if (bounds.size() != 169
                    || bounds.stream().map(Bounds::id).distinct().count() != 169L
                    || bounds.stream().filter(Bounds::imported).count() != 39L
                    || !ENTRIES.keySet().equals(bounds.stream().map(Bounds::id).collect(Collectors.toSet()))) {
                throw new IOException("Compact bounds must cover all 169 entries and 39 imported groups");
            }
        } catch (IOException | NumberFormatException exception) {
            throw new IllegalStateException("Could not load compact layout bounds", exception);
        }

        return Collections.unmodifiableList(bounds);
    }

    private static Map<String, Entry> load() {
        // Insertion order is kept, so cachedTranslation builds its offsets in file order.
        Map<String, Entry> entries = new LinkedHashMap<>();

        try (InputStream stream = BundledWorldResources.open(RESOURCE)) {
            if (stream == null) {
                throw new IOException("Missing compact Mine Mine no Mi layout: " + RESOURCE);
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                // The fourth column, compact_z, is the z target that translation uses when no Blue
                // entry applies.
                if (!"id,source_x,source_z,compact_z".equals(reader.readLine())) {
                    throw new IOException("Invalid compact layout header");
                }

                String line;
                while ((line = reader.readLine()) != null) {
                    String[] fields = line.split(",", -1);
                    if (fields.length != 4) {
                        throw new IOException("Malformed compact layout row: " + line);
                    }

                    Entry entry = new Entry(fields[0], Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]));
                    // putIfAbsent keeps the first row for an id and reports any repeat as an
                    // error.
                    if (entries.putIfAbsent(entry.id(), entry) != null) {
                        throw new IOException("Duplicate compact layout entry: " + entry.id());
                    }
                }
            }

            // The count is checked here so that loadBounds can rely on a full set of 169 ids.
            if (entries.size() != 169) {
                throw new IOException("Expected 169 compact layout entries, found " + entries.size());
            }
        } catch (IOException | NumberFormatException exception) {
            throw new IllegalStateException("Could not load compact Mine Mine no Mi geography", exception);
        }

        return Collections.unmodifiableMap(entries);
    }

    /**
     * Immutable pair of chunk counts; callers multiply each by 16 before adding it to a
     * coordinate.
     */
    public static final class ChunkOffset {
        private final int dxChunks;
        private final int dzChunks;

        public ChunkOffset(int dxChunks, int dzChunks) {
            this.dxChunks = dxChunks;
            this.dzChunks = dzChunks;
        }

        public int dxChunks() {
            return this.dxChunks;
        }

        public int dzChunks() {
            return this.dzChunks;
        }
    }

    private record BlueEntry(int x, int z) {
    }

    private record Bounds(
            String id,
            String region,
            String layer,
            boolean imported,
            int radius,
            int halfWidth,
            int halfDepth,
            int minX,
            int maxX,
            int minZ,
            int maxZ
    ) {
    }

    /**
     * sourceX and sourceZ are the island's original center; compactZ is its target z before
     * compression and the north flip.
     */
    private record Entry(String id, int sourceX, int sourceZ, int compactZ) {
    }

    private record ProjectedBounds(Bounds bounds, int x, int z) {
    }

    /**
     * Matched by options identity in cachedTranslation; offsets is unmodifiable and holds an
     * offset for each entry id.
     */
    private record ProjectionCache(WorldOptions options, Map<String, WorldMapLayout.ChunkOffset> offsets) {
    }
}
