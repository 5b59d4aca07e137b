/*
 * Picks up to three next islands for a Log Pose from the island catalog of the overworld seed.
 * Candidates that pass the eligible and isForward checks are sorted by routeScore. routeScore adds
 * island-kind adjustments and a bias from three fixed route lists to the navigationDistance. The
 * canonical successor is chosen first, then islands the player has not recognized, then any
 * others. If no forward candidate exists, the same picks are made from islands in the same voyage
 * phase. validate runs sample routes for a seed and throws IllegalStateException when an expected
 * successor is missing or the end gateway yields a next island.
 */
package br.com.zalrerix.opwllegacy.logpose;

import br.com.zalrerix.opwllegacy.WorldOptions;
import br.com.zalrerix.opwllegacy.worldgen.IslandCatalog;
import br.com.zalrerix.opwllegacy.worldgen.IslandDefinition;
import br.com.zalrerix.opwllegacy.worldgen.IslandKind;
import br.com.zalrerix.opwllegacy.worldgen.RegionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public final class LogPoseRoutePlanner {
    /**
     * Terminal island: nextIslands returns an empty list from it.
     */
    private static final String LAUGH_TALE = "end_gateway";

    private static final String FISHMAN_ISLAND = "fishman_island";
    /**
     * Starting seas, where forward means moving toward x = 0 and then into the early Grand Line.
     */
    private static final Set<RegionType> BLUES = setOf(
            RegionType.EAST_BLUE, RegionType.NORTH_BLUE, RegionType.SOUTH_BLUE, RegionType.WEST_BLUE);
    /**
     * List order defines the canonical successor. The end of the East Blue route leads to
     * cactus_island and the end of Paradise leads to FISHMAN_ISLAND.
     */
    private static final List<String> EAST_BLUE_ROUTE = Arrays.asList(
            "starter_east_blue", "shells_town", "organ_islands", "rare_animals",
            "gecko_islands", "baratie", "conomi_islands", "polestar_islands");
    private static final List<String> PARADISE_ROUTE = Arrays.asList(
            "cactus_island", "little_garden", "drum", "alabasta", "jaya",
            "long_ring_long_land", "water_7", "enies_lobby", "thriller_bark", "sabaody");
    private static final List<String> NEW_WORLD_ROUTE = Arrays.asList(
            FISHMAN_ISLAND, "punk_hazard", "dressrosa", "zou", "whole_cake",
            "wano", "egghead", "elbaph", "lodestar", LAUGH_TALE);

    private LogPoseRoutePlanner() { }

    public static List<IslandDefinition> nextIslands(ServerWorld level, IslandDefinition current,
            Set<String> completed, Set<String> recognized) {
        return nextIslands(level.func_73046_m().func_71218_a(World.field_234918_g_).func_72905_C(),
                current, completed, recognized);
    }

    static List<IslandDefinition> nextIslands(long seed, IslandDefinition current,
            Set<String> completed, Set<String> recognized) {
        if (LAUGH_TALE.equals(current.id())) {
            return Collections.emptyList();
        }
        List<IslandDefinition> all = IslandCatalog.all(seed);
        // Order matters: the successor and unknown picks take the lowest-scoring matches first.
        List<IslandDefinition> candidates = all.stream()
                .filter(island -> eligible(island, current, completed))
                .filter(island -> isForward(current, island))
                .sorted(routeComparator(current))
                .collect(Collectors.toList());
        List<IslandDefinition> selected = new ArrayList<>(3);
        appendCanonicalSuccessor(selected, candidates, current);
        appendUnknown(selected, candidates, recognized);
        // Already-recognized islands only fill the slots that unknown islands left open.
        if (selected.size() < 3) {
            appendKnown(selected, candidates);
        }
        // This only runs when the forward list was empty, so nothing has been selected yet. The
        // fallback relaxes the direction test to the voyage phase.
        if (candidates.isEmpty()) {
            List<IslandDefinition> fallback = all.stream()
                    .filter(island -> eligible(island, current, completed))
                    .filter(island -> sameVoyagePhase(current, island))
                    .sorted(routeComparator(current))
                    .collect(Collectors.toList());
            appendCanonicalSuccessor(selected, fallback, current);
            appendUnknown(selected, fallback, recognized);
            appendKnown(selected, fallback);
        }

        // Truncates to three and returns an unmodifiable copy.
        return immutable(selected.subList(0, Math.min(3, selected.size())));
    }

    private static void appendCanonicalSuccessor(List<IslandDefinition> selected,
            List<IslandDefinition> candidates, IslandDefinition current) {
        List<String> route = routeFor(current);
        // An island that is not on its route list gets no canonical successor.
        int index = route.indexOf(current.id());
        if (index < 0) {
            return;
        }
        // Example: from "sabaody", the last Paradise entry, the successor is FISHMAN_ISLAND. From
        // "polestar_islands" it is "cactus_island".
        String successor = index + 1 < route.size() ? route.get(index + 1)
                : route == PARADISE_ROUTE ? FISHMAN_ISLAND
                : route == EAST_BLUE_ROUTE ? PARADISE_ROUTE.get(0) : "";
        // The successor is added only if it survived filtering, so a completed or backward
        // successor is skipped.
        candidates.stream().filter(island -> island.id().equals(successor)).findFirst()
                .ifPresent(selected::add);
    }

    private static boolean eligible(IslandDefinition island, IslandDefinition current, Set<String> completed) {
        // Excludes the current island, completed islands, "mariejois" and "nether_gateway".
        return !island.id().equals(current.id())
                && !completed.contains(island.id())
                && !"mariejois".equals(island.id())
                && !"nether_gateway".equals(island.id());
    }

    private static boolean isForward(IslandDefinition current, IslandDefinition candidate) {
        if (BLUES.contains(current.region())) {
            if (candidate.region() == current.region()) {
                // Within the same blue sea, the candidate must be more than 250 closer to x = 0.
                // Example: with current x = 2000, a candidate at 1700 passes (1950 < 2000) and one
                // at 1800 fails (2050).
                return Math.abs(candidate.centerX()) + 250 < Math.abs(current.centerX());
            }
            // When leaving a blue sea, the candidate must be a Grand Line island between x = 0 and
            // the cactus_island/little_garden midpoint.
            return candidate.region() == RegionType.GRAND_LINE
                    && candidate.centerX() >= 0
                    && candidate.centerX() <= midpoint("cactus_island", "little_garden");
        }
        if (isNewWorld(current)) {
            if (!isNewWorld(candidate)) {
                return false;
            }
            int laughTaleX = anchorX(LAUGH_TALE);
            // From Fishman Island, the candidate must lie strictly between 900 past Fishman
            // Island's x and the end gateway's x.
            if (FISHMAN_ISLAND.equals(current.id())) {
                return candidate.centerX() < laughTaleX
                        && candidate.centerX() > anchorX(FISHMAN_ISLAND) + 900;
            }
            // Because && binds tighter than ||, a current island past the end gateway accepts
            // either the gateway itself or islands between the gateway's x and its own x.
            return current.centerX() <= laughTaleX
                    ? candidate.centerX() > current.centerX() && candidate.centerX() <= laughTaleX
                    : LAUGH_TALE.equals(candidate.id()) || candidate.centerX() < current.centerX()
                    && candidate.centerX() >= laughTaleX;
        }
        if (current.region() == RegionType.GRAND_LINE) {
            // In early Paradise, candidates are non-New-World Grand Line islands further east.
            // From Sabaody, or from anywhere past the thriller_bark/sabaody midpoint, only Fishman
            // Island or New World islands west of the dressrosa/zou midpoint qualify.
            if (current.centerX() < midpoint("thriller_bark", "sabaody") && !"sabaody".equals(current.id())) {
                return candidate.region() == RegionType.GRAND_LINE
                        && !isNewWorld(candidate) && candidate.centerX() > current.centerX();
            }
            return FISHMAN_ISLAND.equals(candidate.id())
                    || isNewWorld(candidate) && candidate.centerX() < midpoint("dressrosa", "zou");
        }
        // Any other region, including a blue sea other than the four in BLUES, may go to any Grand
        // Line island.
        return candidate.region() == RegionType.GRAND_LINE;
    }

    private static int anchorX(String id) {
        // Resolves the anchor through IslandCatalog.byId, not the seeded list, and throws if the
        // id is absent.
        return IslandCatalog.byId(id)
                .orElseThrow(() -> new IllegalStateException("Missing route anchor " + id))
                .centerX();
    }

    private static int midpoint(String first, String second) {
        // Adds the two values as longs so the sum cannot overflow before halving.
        return (int) (((long) anchorX(first) + anchorX(second)) / 2L);
    }

    private static boolean sameVoyagePhase(IslandDefinition current, IslandDefinition candidate) {
        if (BLUES.contains(current.region())) {
            return candidate.region() == current.region();
        }
        if (isNewWorld(current)) {
            return isNewWorld(candidate);
        }
        // Middle phase: Grand Line islands that are not New World.
        return candidate.region() == RegionType.GRAND_LINE && !isNewWorld(candidate);
    }

    private static boolean isNewWorld(IslandDefinition island) {
        // A Grand Line island with negative x counts as New World even if it is not on the list.
        return FISHMAN_ISLAND.equals(island.id()) || NEW_WORLD_ROUTE.contains(island.id())
                || island.region() == RegionType.GRAND_LINE && island.centerX() < 0;
    }

    private static Comparator<IslandDefinition> routeComparator(IslandDefinition current) {
        return Comparator.comparingDouble(
                (IslandDefinition candidate) -> routeScore(current, candidate))
                .thenComparing(IslandDefinition::displayName);
    }

    private static double routeScore(IslandDefinition current, IslandDefinition candidate) {
        // Lower scores sort first. Example: at distance 4000, a MINOR_PROCEDURAL island scores
        // 6500 and an extracted one scores 3300, before the route bias is added.
        double score = navigationDistance(current, candidate);
        if (candidate.kind() == IslandKind.MINOR_PROCEDURAL) {
            score += 2_500.0D;
        } else if (candidate.extracted()) {
            score -= 700.0D;
        }
        score += canonicalRouteBias(current, candidate);
        return score;
    }

    /** Favors islands later on the canonical route, most of all the next one; earlier ones are penalized. */
    private static double canonicalRouteBias(IslandDefinition current, IslandDefinition candidate) {
        List<String> route = routeFor(current);
        // Example with current index 2: a candidate at index 3 gets -1800 and one at index 5 gets
        // -1100. A candidate at index 2 or below gets +3000. An on-route candidate gets -900 when
        // the current island is not on the route.
        int currentIndex = route.indexOf(current.id());
        int candidateIndex = route.indexOf(candidate.id());
        if (candidateIndex < 0) {
            return 0.0D;
        }
        if (currentIndex < 0) {
            return -900.0D;
        }
        if (candidateIndex <= currentIndex) {
            return 3_000.0D;
        }
        return -1_800.0D + (candidateIndex - currentIndex - 1) * 350.0D;
    }

    private static List<String> routeFor(IslandDefinition island) {
        // East Blue is checked before isNewWorld and Grand Line. Other seas get an empty route,
        // which means zero bias and no successor.
        if (island.region() == RegionType.EAST_BLUE) {
            return EAST_BLUE_ROUTE;
        }
        if (isNewWorld(island)) {
            return NEW_WORLD_ROUTE;
        }
        return island.region() == RegionType.GRAND_LINE
                ? PARADISE_ROUTE : Collections.emptyList();
    }

    /** Straight-line distance between island centers, taking border wrapping into account when enabled. */
    public static int navigationDistance(IslandDefinition from, IslandDefinition to) {
        long rawDx = Math.abs((long) from.centerX() - to.centerX());
        // With wrapping, the shorter way round the span is used. Example: with worldRadius 10000
        // and raw dx 18000, dx becomes min(18000, 2000) = 2000. Math.max keeps the wrapped value
        // from going negative.
        long dx = WorldOptions.active().borderWrapping()
                ? Math.min(rawDx, Math.max(0L, WorldOptions.active().worldRadius() * 2L - rawDx))
                : rawDx;
        long rawDz = Math.abs((long) from.centerZ() - to.centerZ());
        // The z axis wraps over twice worldHalfHeight instead of twice the radius.
        long dz = WorldOptions.active().borderWrapping()
                ? Math.min(rawDz, Math.max(0L, WorldOptions.active().worldHalfHeight() * 2L - rawDz))
                : rawDz;
        return (int) Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    /** Checks sample routes for the overworld seed; throws if an expected successor is missing. */
    public static void validate(ServerWorld level) {
        validate(level.func_73046_m().func_71218_a(World.field_234918_g_).func_72905_C());
    }

    static void validate(long seed) {
        // Duplicate ids keep their first entry. An anchor id missing from the catalog throws
        // through require.
        MapView islands = new MapView(IslandCatalog.all(seed));
        validateContains(seed, islands, "starter_east_blue", "shells_town");
        validateContains(seed, islands, "cactus_island", "little_garden");
        validateContains(seed, islands, "sabaody", FISHMAN_ISLAND);
        validateContains(seed, islands, FISHMAN_ISLAND, "punk_hazard");
        validateContains(seed, islands, "wano", "egghead");
        validateContains(seed, islands, "lodestar", LAUGH_TALE);
        IslandDefinition gateway = islands.require(LAUGH_TALE);
        // Empty completed and recognized sets test the route in its plainest state.
        if (!nextIslands(seed, gateway, setOf(), setOf()).isEmpty()) {
            throw new IllegalStateException("Laugh Tale must terminate the Log Pose route.");
        }
    }

    private static void validateContains(long seed, MapView islands, String currentId, String expectedId) {
        List<IslandDefinition> route = nextIslands(
                seed, islands.require(currentId), setOf(), setOf());
        // The route fails when more than three islands are offered or the expected id is absent.
        // The message lists the offered ids.
        if (route.size() > 3 || route.stream().noneMatch(island -> island.id().equals(expectedId))) {
            throw new IllegalStateException("Invalid Log Pose route from " + currentId + ": "
                    + route.stream().map(IslandDefinition::id).collect(Collectors.toList())
                    + "; expected " + expectedId);
        }
    }

    private static void appendUnknown(List<IslandDefinition> target,
            List<IslandDefinition> candidates, Set<String> recognized) {
        for (IslandDefinition candidate : candidates) {
            if (target.size() >= 3) {
                return;
            }
            // Skips islands the player already recognizes and islands already chosen, stopping
            // once three are held.
            if (!recognized.contains(candidate.id()) && !target.contains(candidate)) {
                target.add(candidate);
            }
        }
    }

    private static void appendKnown(List<IslandDefinition> target, List<IslandDefinition> candidates) {
        // Seeded with the ids already chosen, so appendKnown adds no duplicates, whether or not an
        // island is recognized.
        Set<String> ids = new HashSet<>();
        target.forEach(island -> ids.add(island.id()));
        for (IslandDefinition candidate : candidates) {
            if (target.size() >= 3) {
                return;
            }
            if (ids.add(candidate.id())) {
                target.add(candidate);
            }
        }
    }

    @SafeVarargs
    private static <T> Set<T> setOf(T... values) {
        // Returns a mutable HashSet, so duplicate arguments collapse.
        return new HashSet<>(Arrays.asList(values));
    }

    private static <T> List<T> immutable(List<T> source) {
        return Collections.unmodifiableList(new ArrayList<>(source));
    }

    private static final class MapView {
        private final Map<String, IslandDefinition> islands;

        private MapView(List<IslandDefinition> values) {
            // On duplicate ids, the first island in catalog order is kept.
            islands = values.stream().collect(Collectors.toMap(
                    IslandDefinition::id, island -> island, (left, right) -> left));
        }

        private IslandDefinition require(String id) {
            IslandDefinition island = islands.get(id);
            if (island == null) {
                throw new IllegalStateException("Missing Log Pose route island " + id);
            }
            return island;
        }
    }
}
