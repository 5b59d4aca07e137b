// Stand-in for Minecraft 1.16.5's net.minecraft.world.spawner.WorldEntitySpawner (called members only).
package net.minecraft.world.spawner;

import java.util.Random;

import net.minecraft.world.IServerWorld;
import net.minecraft.world.biome.Biome;

public final class WorldEntitySpawner {
    private WorldEntitySpawner() {}

    /** Spawns a new chunk's initial mobs; biomes list no creatures in the stand-in, so none. */
    public static void func_77191_a(IServerWorld world, Biome biome, int chunkX, int chunkZ, Random random) {
    }
}
