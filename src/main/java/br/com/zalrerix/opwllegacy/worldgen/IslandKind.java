package br.com.zalrerix.opwllegacy.worldgen;

/** Source of an island definition. */
public enum IslandKind {
    CANONICAL_IMPORTED,
    CANONICAL_GENERATED,
    /**
     * Assigned to the seeded minor islands that IslandCatalog generates.
     */
    MINOR_PROCEDURAL
}
