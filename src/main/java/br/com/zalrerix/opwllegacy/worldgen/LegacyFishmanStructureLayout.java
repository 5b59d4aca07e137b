/*
 * Fixed layout numbers for the Fish-Man dome, all placed relative to the centre of the
 * "fishman_island" catalog entry. When that entry is missing, the centre falls back to (0, 0) and
 * the chunk test reports no overlap.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import net.minecraft.util.math.BlockPos;

final class LegacyFishmanStructureLayout {
    private LegacyFishmanStructureLayout() {}

    /**
     * Looked up on every call and not cached, so each accessor reflects whatever IslandCatalog
     * returns at that moment.
     */
    private static IslandDefinition island() {
        return IslandCatalog.byId("fishman_island").orElse(null);
    }

    static int domeCenterX() {
        IslandDefinition i = island();
        return i == null ? 0 : i.centerX();
    }

    static int domeCenterZ() {
        IslandDefinition i = island();
        return i == null ? 0 : i.centerZ();
    }

    /**
     * Fixed offset from the dome centre; with no island the result is simply 118.
     */
    static int hotStreamX() {
        return domeCenterX() + 118;
    }

    static int hotStreamZ() {
        return domeCenterZ() + 34;
    }

    /**
     * Returns 208 for every seed and column.
     */
    static int fishmanFloorHeight(long seed, int x, int z) {
        return 208;
    }

    /**
     * Inclusive overlap between the chunk bounds and a box 180 blocks either side of the centre in
     * x and 120 in z. A chunk whose maxX equals centerX - 180 still counts as intersecting.
     */
    static boolean domeIntersectsChunk(int minX, int minZ, int maxX, int maxZ) {
        IslandDefinition i = island();
        return i != null && LegacyStructureGeography.generatedHere(i) && maxX >= i.centerX() - 180 && minX <= i.centerX() + 180
                && maxZ >= i.centerZ() - 120 && minZ <= i.centerZ() + 120;
    }

    /**
     * Four anchors at y 209, one above the 208 floor height, offset from the dome centre; the seed
     * does not affect them.
     */
    static BlockPos[] villageAnchors(long seed) {
        int x = domeCenterX();
        int z = domeCenterZ();
        return new BlockPos[] {
                new BlockPos(x - 92, 209, z - 42), new BlockPos(x - 36, 209, z + 68),
                new BlockPos(x + 58, 209, z - 54), new BlockPos(x + 122, 209, z + 50)
        };
    }
}
