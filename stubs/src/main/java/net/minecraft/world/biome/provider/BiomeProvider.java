// Stand-in for Minecraft 1.16.5's net.minecraft.world.biome.provider.BiomeProvider (called members only).
package net.minecraft.world.biome.provider;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.world.biome.Biome;

/** Picks the biome at quarter-block coordinates. */
public abstract class BiomeProvider {
    private final List<Biome> possibleBiomes;

    protected BiomeProvider(List<Biome> possibleBiomes) { this.possibleBiomes = possibleBiomes; }

    public List<Biome> possibleBiomes() { return possibleBiomes; }

    protected abstract Codec<? extends BiomeProvider> func_230319_a_();

    public abstract BiomeProvider func_230320_a_(long seed);

    public abstract Biome func_225526_b_(int quartX, int quartY, int quartZ);
}
