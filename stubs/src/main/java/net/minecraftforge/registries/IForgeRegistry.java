// Stand-in for Forge 1.16.5's net.minecraftforge.registries.IForgeRegistry (called members only).
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    /** Registers under the entry's getRegistryName(). */
    void register(V value);

    V getValue(ResourceLocation key);

    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);

    Class<V> getRegistrySuperType();
}
