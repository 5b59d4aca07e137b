// Stand-in for Minecraft 1.16.5's net.minecraft.util.RegistryKey (called members only).
package net.minecraft.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.util.registry.Registry;

public final class RegistryKey<T> {
    private static final Map<String, RegistryKey<?>> INTERNED = new ConcurrentHashMap<>();
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private RegistryKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    @SuppressWarnings("unchecked")
    private static <T> RegistryKey<T> intern(ResourceLocation registryName, ResourceLocation location) {
        return (RegistryKey<T>) INTERNED.computeIfAbsent(registryName + "/" + location,
                k -> new RegistryKey<>(registryName, location));
    }

    /** A key of an entry in the registry named by the given registry key. */
    public static <T> RegistryKey<T> func_240903_a_(RegistryKey<? extends Registry<T>> registry, ResourceLocation location) {
        return intern(registry.location, location);
    }

    /** A key naming a registry itself. */
    public static <T> RegistryKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return intern(new ResourceLocation("minecraft", "root"), location);
    }

    public ResourceLocation func_240901_a_() { return location; }

    /** The name of the registry this key belongs to. */
    public ResourceLocation registryName() { return registryName; }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof RegistryKey && registryName.equals(((RegistryKey<?>) o).registryName)
                && location.equals(((RegistryKey<?>) o).location);
    }

    @Override
    public int hashCode() { return 31 * registryName.hashCode() + location.hashCode(); }

    @Override
    public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
