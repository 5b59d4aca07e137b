// Stand-in for Forge 1.16.5's net.minecraftforge.registries.IForgeRegistryEntry (called members only).
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

public interface IForgeRegistryEntry<V> {
    V setRegistryName(ResourceLocation name);

    ResourceLocation getRegistryName();
}
