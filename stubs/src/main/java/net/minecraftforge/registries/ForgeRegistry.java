// Stand-in for Forge 1.16.5's net.minecraftforge.registries.ForgeRegistry: entries stored by ResourceLocation.
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Class<V> type;
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    public ForgeRegistry(Class<V> type) {
        this.type = type;
    }

    @Override
    public synchronized void register(V value) {
        ResourceLocation name = value instanceof IForgeRegistryEntry<?> e ? e.getRegistryName() : null;
        // Forge rejects a missing name with a NullPointerException; this stub throws
        // IllegalArgumentException.
        if (name == null) {
            throw new IllegalArgumentException("Registry entry without a registry name: " + value);
        }
        V old = entries.get(name);
        if (old != null && old != value) {
            throw new IllegalStateException("Duplicate " + type.getSimpleName() + " registration: " + name);
        }
        entries.put(name, value);
        keys.put(value, name);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return entries.get(key);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return keys.get(value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation key) {
        return entries.containsKey(key);
    }

    @Override
    public Class<V> getRegistrySuperType() {
        return type;
    }

    @Override
    public synchronized Iterator<V> iterator() {
        return Collections.unmodifiableCollection(new java.util.ArrayList<>(entries.values())).iterator();
    }
}
