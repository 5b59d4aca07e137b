// Stand-in for Minecraft 1.16.5's net.minecraft.world.biome.Biome (called members only).
package net.minecraft.world.biome;

import net.minecraft.util.RegistryKey;

/** A biome: only its identity (the key it was built for) matters here. */
public final class Biome {
    private final RegistryKey<Biome> key;

    public Biome(RegistryKey<Biome> key) { this.key = key; }

    public RegistryKey<Biome> key() { return key; }

    @Override
    public String toString() { return "Biome[" + key.func_240901_a_() + "]"; }
}
