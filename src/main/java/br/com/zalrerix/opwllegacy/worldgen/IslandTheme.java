package br.com.zalrerix.opwllegacy.worldgen;

/** High-level visual and biome theme for an island. */
public enum IslandTheme {
    /**
     * Seeded minor islands always get NORMAL.
     */
    NORMAL,
    STARTER,
    PUNK_HAZARD,
    WHOLE_CAKE,
    ALABASTA,
    DRUM,
    SABAODY,
    SKYPIEA,
    ZOU,
    MARINEFORD,
    WANO,
    FISHMAN_ISLAND,
    WOLF_BRIDGE,
    MARIEJOIS,
    BALTIGO,
    NETHER_GATEWAY,
    END_GATEWAY
}
