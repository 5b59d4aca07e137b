// Stand-in for Minecraft 1.16.5's per-server registries (reached through MinecraftServer.func_244267_aX).
package net.minecraft.util.registry;

import com.mojang.serialization.Lifecycle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.RegistryKey;
import net.minecraft.world.DimensionType;

/**
 * The registries a server holds: dimension types (built-ins plus data pack ones the server adds),
 * and the built-in biomes and dimension settings of WorldGenRegistries.
 */
public final class DynamicRegistries {
    private final Map<RegistryKey<?>, Registry<?>> registries = new HashMap<>();

    public DynamicRegistries() {
        SimpleRegistry<DimensionType> types = new SimpleRegistry<>(Registry.field_239698_ad_, Lifecycle.stable());
        DimensionType.registerBuiltins(types);
        registries.put(Registry.field_239698_ad_, types);
        registries.put(Registry.field_239720_u_, WorldGenRegistries.field_243657_i);
        registries.put(Registry.field_243549_ar, WorldGenRegistries.field_243658_j);
    }

    /** The registry under the key; throws when absent. */
    @SuppressWarnings("unchecked")
    public <T> SimpleRegistry<T> func_243612_b(RegistryKey<? extends Registry<T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key);
        return (SimpleRegistry<T>) registry;
    }
}
