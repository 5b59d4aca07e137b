// Stand-in for Minecraft 1.16.5's net.minecraft.world.chunk.ChunkStatus (called members only).
package net.minecraft.world.chunk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The generation steps a chunk goes through, in order. */
public final class ChunkStatus {
    private static final List<ChunkStatus> ORDER = new ArrayList<>();
    public static final ChunkStatus EMPTY = new ChunkStatus("empty");
    public static final ChunkStatus BIOMES = new ChunkStatus("biomes");
    public static final ChunkStatus NOISE = new ChunkStatus("noise");
    public static final ChunkStatus SURFACE = new ChunkStatus("surface");
    public static final ChunkStatus CARVERS = new ChunkStatus("carvers");
    public static final ChunkStatus FEATURES = new ChunkStatus("features");
    public static final ChunkStatus SPAWN = new ChunkStatus("spawn");
    /** Full chunks. */
    public static final ChunkStatus field_222617_m = new ChunkStatus("full");

    private final String name;
    private final int index;

    private ChunkStatus(String name) {
        this.name = name;
        this.index = ORDER.size();
        ORDER.add(this);
    }

    public static List<ChunkStatus> all() { return Collections.unmodifiableList(ORDER); }

    /** The status saved under the name; names of steps the stand-in lacks count as full. */
    public static ChunkStatus byName(String name) {
        String plain = name.startsWith("minecraft:") ? name.substring(10) : name;
        for (ChunkStatus s : ORDER) if (s.name.equals(plain)) return s;
        return field_222617_m;
    }

    public boolean isAtLeast(ChunkStatus other) { return index >= other.index; }

    public String name() { return name; }

    @Override
    public String toString() { return name; }
}
