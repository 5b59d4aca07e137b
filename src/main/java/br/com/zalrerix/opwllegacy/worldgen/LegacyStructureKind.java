package br.com.zalrerix.opwllegacy.worldgen;

/** Kinds of legacy structures placed on islands and at sea. */
public enum LegacyStructureKind {
    STARTER_DOCK,
    PIRATE_BASE,
    MARINE_FORT,
    DESERT_CASTLE,
    CANDY_CASTLE,
    SNOW_FORT,
    BUBBLE_MARKET,
    SKY_TEMPLE,
    WANO_CASTLE,
    PUNK_LAB,
    /**
     * These last three kinds are placed only in open sea.
     */
    PIRATE_SHIP,
    MARINE_BATTLESHIP,
    SEA_RUIN
}
