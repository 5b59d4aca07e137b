/*
 * Geometry for Skypiea's stream: a circular hole of radius 48 around the island centre and a
 * landing pool 78 blocks east of it. streamTopY reads terrain height at the Skypiea centre and
 * falls back to 120 when the catalog has no Skypiea entry.
 */
package br.com.zalrerix.opwllegacy.worldgen;

final class LegacySkypieaLayout {
    static final int STREAM_RADIUS = 24;
    static final int STREAM_HOLE_RADIUS = STREAM_RADIUS * 2;
    /**
     * With offset 78 and radius 18, the pool spans 60..96 blocks from the centre along x, entirely
     * outside the 48-block hole.
     */
    static final int STREAM_POOL_RADIUS = 18;
    static final int STREAM_POOL_OFFSET_X = 78;

    private LegacySkypieaLayout() {
    }

    static int landingPoolX(IslandDefinition island) {
        return island.centerX() + STREAM_POOL_OFFSET_X;
    }

    static int landingPoolZ(IslandDefinition island) {
        return island.centerZ();
    }

    /**
     * Inclusive circle test; squares are taken in long because a coordinate difference like 60000
     * squared exceeds the int range.
     */
    static boolean isStreamHole(IslandDefinition island, int x, int z) {
        long dx = (long) x - island.centerX();
        long dz = (long) z - island.centerZ();
        return dx * dx + dz * dz <= (long) STREAM_HOLE_RADIUS * STREAM_HOLE_RADIUS;
    }

    /**
     * One above the terrain height at the island centre, computed for the given seed.
     */
    static int streamTopY(long seed) {
        IslandDefinition island = IslandCatalog.byId("skypiea").orElse(null);
        return island == null ? 120
                : LegacyStructureGeography.terrainHeight(seed, island.centerX(), island.centerZ()) + 1;
    }
}
