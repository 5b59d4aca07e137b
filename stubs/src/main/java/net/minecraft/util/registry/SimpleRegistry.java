// Stand-in for Minecraft 1.16.5's net.minecraft.util.registry.SimpleRegistry (called members only).
package net.minecraft.util.registry;

import com.mojang.serialization.Lifecycle;

import net.minecraft.util.RegistryKey;

public class SimpleRegistry<T> extends Registry<T> {
    private int nextId;

    public SimpleRegistry(RegistryKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        super(key, lifecycle);
    }

    /** Registers (or replaces) the value under the key with the next numeric id. */
    public <V extends T> V func_218381_a(RegistryKey<T> key, V value, Lifecycle lifecycle) {
        return register(-1, key, value, lifecycle);
    }

    /** Registers (or replaces) the value under the key with the given numeric id (the next one when negative). */
    public <V extends T> V register(int id, RegistryKey<T> key, V value, Lifecycle lifecycle) {
        T old = byKey.put(key, value);
        if (old != null) {
            keyOf.remove(old);
            Integer oldId = idOf.remove(old);
            idOf.put(value, id < 0 ? oldId : id);
            lifecycles.remove(old);
        } else {
            if (id < 0) id = nextId;
            idOf.put(value, id);
            nextId = Math.max(nextId, id + 1);
        }
        keyOf.put(value, key);
        lifecycles.put(value, lifecycle);
        return value;
    }
}
