// Stand-in for Minecraft 1.16.5's net.minecraft.world.biome.BiomeManager (called members only).
package net.minecraft.world.biome;

import net.minecraft.util.math.BlockPos;
import net.minecraft.world.biome.provider.BiomeProvider;

/** Biome lookup by block position through a provider. */
public class BiomeManager {
    private final BiomeProvider provider;

    public BiomeManager(BiomeProvider provider) { this.provider = provider; }

    public Biome biomeAt(BlockPos pos) {
        return provider.func_225526_b_(pos.func_177958_n() >> 2, pos.func_177956_o() >> 2, pos.func_177952_p() >> 2);
    }
}
