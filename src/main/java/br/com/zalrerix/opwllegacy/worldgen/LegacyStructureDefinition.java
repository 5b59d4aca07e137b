/*
 * Immutable value for one structure site: an axis-aligned footprint given by center and
 * half-extents, plus its loot table and mob list, with intersects letting callers keep only sites
 * that reach a query box.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.util.ResourceLocation;

/** A structure site with its footprint, loot table and mob spawns. */
public final class LegacyStructureDefinition {
    private final String id;
    private final LegacyStructureKind kind;
    private final int centerX;
    private final int centerZ;
    /**
     * Half-extents are inclusive on both sides, so halfX 50 spans 101 blocks.
     */
    private final int halfX;
    private final int halfZ;
    private final ResourceLocation lootTable;
    private final List<ResourceLocation> mobSpawns;

    public LegacyStructureDefinition(String id, LegacyStructureKind kind, int centerX, int centerZ,
                                     int halfX, int halfZ, ResourceLocation lootTable,
                                     List<ResourceLocation> mobSpawns) {
        this.id = id;
        this.kind = kind;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.halfX = halfX;
        this.halfZ = halfZ;
        this.lootTable = lootTable;
        // Copying before wrapping keeps later changes to the caller's list out of this site and
        // stops callers from changing it; a null list fails here.
        this.mobSpawns = Collections.unmodifiableList(new ArrayList<>(mobSpawns));
    }

    public String id() { return id; }
    public LegacyStructureKind kind() { return kind; }
    public int centerX() { return centerX; }
    public int centerZ() { return centerZ; }
    public int halfX() { return halfX; }
    public int halfZ() { return halfZ; }
    public ResourceLocation lootTable() { return lootTable; }
    public List<ResourceLocation> mobSpawns() { return mobSpawns; }

    /**
     * Every edge is inclusive, so touching counts: center 100 with halfX 50 meets a box whose minX
     * is 150.
     */
    public boolean intersects(int minX, int minZ, int maxX, int maxZ) {
        return centerX + halfX >= minX && centerX - halfX <= maxX
                && centerZ + halfZ >= minZ && centerZ - halfZ <= maxZ;
    }
}
