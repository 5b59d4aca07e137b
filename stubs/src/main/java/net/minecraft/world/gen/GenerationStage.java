// Stand-in for Minecraft 1.16.5's net.minecraft.world.gen.GenerationStage (called members only).
package net.minecraft.world.gen;

public final class GenerationStage {
    private GenerationStage() {}

    /** The two carving passes. */
    public enum Carving { AIR, LIQUID }
}
