/*
 * Chooses which world an island belongs to and the block where arrivals start searching, based on
 * the vertical version and whether the island is extracted.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.WorldOptions;

import net.minecraft.util.math.BlockPos;

public final class LegacyArrivalLayout {
    private LegacyArrivalLayout() {
    }

    /**
     * Below vertical version 2, and for extracted sky islands, everything stays in the overworld.
     * Otherwise sky islands go to the sky layer, underwater islands go to deep_lower, and the rest
     * stay in the overworld.
     */
    public static String dimensionId(WorldOptions options, IslandDefinition island) {
        if (options.verticalVersion() < 2) return "minecraft:overworld";
        if (island.extracted() && island.layer() == IslandLayer.SKY)
            return "minecraft:overworld";
        return island.getLayer() == IslandLayer.SKY ? "opwllegacy:sky"
                : island.getLayer() == IslandLayer.UNDERWATER ? "opwllegacy:deep_lower"
                : "minecraft:overworld";
    }

    /**
     * Extracted sky islands with version 2 or higher start 78 blocks east of centre at y 198.
     * Otherwise y is 211 for underwater islands, 64 for sky islands, and otherwise terrain height
     * plus 2, but at least 68: terrain 70 gives 72, terrain 50 gives 68. The final y is clamped to
     * 1..250.
     */
    public static BlockPos arrivalBase(long seed, WorldOptions options, IslandDefinition island) {
        if (options.verticalVersion() >= 2 && island.extracted()
                && island.layer() == IslandLayer.SKY)
            return new BlockPos(island.centerX() + 78, 198, island.centerZ());
        int y = island.getLayer() == IslandLayer.UNDERWATER ? 211
                : island.getLayer() == IslandLayer.SKY ? 64
                : Math.max(68, OnePieceGeography.terrainHeight(
                seed, island.centerX(), island.centerZ()) + 2);
        int x = island.centerX() + (options.verticalVersion() >= 2
                && !island.extracted() && "skypiea".equals(island.id())
                ? 52
                : 0);
        return new BlockPos(x, Math.max(1, Math.min(250, y)), island.centerZ());
    }
}
