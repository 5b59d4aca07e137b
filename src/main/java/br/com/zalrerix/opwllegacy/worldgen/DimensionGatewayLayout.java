/*
 * Resolves the Nether and End gateway islands from IslandCatalog by their fixed ids, tests whether
 * a column or block lies inside them, and computes where a player lands on returning from each
 * dimension. Every test yields false when the current catalog lacks that island. Return positions
 * sit three blocks above the terrain height at a fixed offset from an island centre.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import java.util.Optional;

import net.minecraft.util.math.BlockPos;

/** Canonical gateway islands and dimension return positions. */
public final class DimensionGatewayLayout {
    public static final String NETHER_GATEWAY_ID = "nether_gateway";
    public static final String END_GATEWAY_ID = "end_gateway";

    private DimensionGatewayLayout() {}

    public static Optional<IslandDefinition> netherIsland() { return IslandCatalog.byId(NETHER_GATEWAY_ID); }
    public static Optional<IslandDefinition> endIsland() { return IslandCatalog.byId(END_GATEWAY_ID); }

    public static boolean isInsideNetherGateway(int x, int z) {
        return netherIsland().filter(island -> island.contains(x, z)).isPresent();
    }

    public static boolean isInsideEndGateway(int x, int z) {
        return endIsland().filter(island -> island.contains(x, z)).isPresent();
    }

    /**
     * The end dungeon occupies the part of the End gateway island within 54 blocks
     * of its centre, at or above y = 67.
     */
    public static boolean isInsideEndDungeon(int x, int y, int z) {
        // The 54-block limit is applied per axis, so the zone is a square clipped to the island:
        // centre +54 on both axes at y 67 passes if the island contains it, while +55 on either
        // axis fails.
        return endIsland()
                .filter(island -> island.contains(x, z)
                        && Math.abs(x - island.centerX()) <= 54
                        && Math.abs(z - island.centerZ()) <= 54
                        && y >= 67)
                .isPresent();
    }

    public static BlockPos netherReturnPos(long seed) {
        BlockPos dock = LegacyStructurePlacer.importedNetherDockAnchor();
        // An imported Nether dock anchor takes precedence; without one the position is 38 x and 22
        // z from the Nether island centre.
        return dock == null
                ? returnPos(seed, netherIsland(), 38, 22)
                : dock.func_177982_a(5, 1, 0);
    }

    public static BlockPos endReturnPos(long seed) {
        return returnPos(seed, endIsland(), -40, -24);
    }

    private static BlockPos returnPos(long seed, Optional<IslandDefinition> island, int dx, int dz) {
        // If the gateway island is absent the offset is applied to starter_east_blue, and get()
        // throws if that id is missing too.
        IslandDefinition value = island.orElseGet(() -> IslandCatalog.byId("starter_east_blue").get());
        int x = value.centerX() + dx;
        int z = value.centerZ() + dz;
        return new BlockPos(x, OnePieceGeography.terrainHeight(seed, x, z) + 3, z);
    }
}
