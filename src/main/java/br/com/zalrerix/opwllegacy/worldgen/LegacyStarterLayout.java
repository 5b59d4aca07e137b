/*
 * Maps a blue name to a region and returns that region's starter island for the seed. A dedicated
 * "starter_<blue>_blue" entry wins; otherwise the surface-layer island with the lexicographically
 * smallest id in that region is chosen.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import java.util.Comparator;
import java.util.Optional;

/** Picks the starter island for a given blue sea. */
public final class LegacyStarterLayout {
    private LegacyStarterLayout() {
    }

    /**
     * Case-sensitive: "East" matches no case and yields empty, and a null blue throws
     * NullPointerException at the switch.
     */
    public static Optional<IslandDefinition> select(long seed, String blue) {
        RegionType region = switch (blue) {
            case "east" -> RegionType.EAST_BLUE;
            case "west" -> RegionType.WEST_BLUE;
            case "south" -> RegionType.SOUTH_BLUE;
            case "north" -> RegionType.NORTH_BLUE;
            default -> null;
        };
        if (region == null) {
            return Optional.empty();
        }

        Optional<IslandDefinition> dedicated = IslandCatalog.byId(seed, "starter_" + blue + "_blue");
        if (dedicated.isPresent()) {
            return dedicated;
        }
        // Result is empty if the region has no SURFACE-layer island.
        return IslandCatalog.all(seed).stream()
                .filter(island -> island.region() == region && island.getLayer() == IslandLayer.SURFACE)
                .min(Comparator.comparing(IslandDefinition::getId));
    }
}
