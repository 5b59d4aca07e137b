// Stand-in for Minecraft 1.16.5's net.minecraft.village.PointOfInterestManager (called members only).
package net.minecraft.village;

/** Points of interest of a world; the stand-in tracks none (only passed to ChunkSerializer.read). */
public class PointOfInterestManager {
}
