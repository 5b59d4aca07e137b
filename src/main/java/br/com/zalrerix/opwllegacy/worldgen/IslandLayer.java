package br.com.zalrerix.opwllegacy.worldgen;

/** Vertical layer an island occupies. */
public enum IslandLayer {
    /**
     * Seeded minor islands are SURFACE; Fish-Man Island is SEA_FLOOR.
     */
    SURFACE,
    SKY,
    SEA_FLOOR,
    UNDERWATER
}
