// Stand-in for Forge 1.16.5's net.minecraftforge.registries.ForgeRegistryEntry (called members only).
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

public abstract class ForgeRegistryEntry<V> implements IForgeRegistryEntry<V> {
    private ResourceLocation registryName;

    @SuppressWarnings("unchecked")
    public final V setRegistryName(ResourceLocation name) {
        // Forge throws on any second set; here an equal name passes.
        if (registryName != null && !registryName.equals(name)) {
            throw new IllegalStateException("Registry name already set: " + registryName + " -> " + name);
        }
        registryName = name;
        return (V) this;
    }

    public final ResourceLocation getRegistryName() {
        return registryName;
    }
}
