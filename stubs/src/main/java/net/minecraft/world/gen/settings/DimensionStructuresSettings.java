// Stand-in for Minecraft 1.16.5's structure settings of a dimension (reached through DimensionSettings.func_236108_a_).
package net.minecraft.world.gen.settings;

/** Passed through to ChunkGenerator; holds nothing the stand-in uses. */
public final class DimensionStructuresSettings {
}
