/*
 * Lists fourteen biome profile kinds as plain constants with no data.
 */
package br.com.zalrerix.opwllegacy.worldgen;

public enum BiomeProfile {
    NORMAL,
    STARTER,
    DESERT,
    SNOW,
    CHERRY,
    JUNGLE,
    MANGROVE,
    BASALT,
    DRUM,
    SKY,
    FORTRESS,
    STONE,
    NETHER,
    END
}
