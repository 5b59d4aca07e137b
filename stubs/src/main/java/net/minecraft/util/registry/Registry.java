// Stand-in for Minecraft 1.16.5's net.minecraft.util.registry.Registry (called members only).
package net.minecraft.util.registry;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Lifecycle;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.loot.LootConditionType;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.Dimension;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.provider.BiomeProvider;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.DimensionSettings;

/** A registry mapping keys and numeric ids to values, in insertion order. */
public abstract class Registry<T> implements Iterable<T> {
    public static final RegistryKey<Registry<World>> field_239699_ae_ = key("dimension");
    public static final RegistryKey<Registry<DimensionType>> field_239698_ad_ = key("dimension_type");
    public static final RegistryKey<Registry<Dimension>> field_239700_af_ = key("dimension_options");
    public static final RegistryKey<Registry<DimensionSettings>> field_243549_ar = key("worldgen/noise_settings");
    public static final RegistryKey<Registry<Biome>> field_239720_u_ = key("worldgen/biome");
    public static final Registry<LootConditionType> field_239704_ba_ = root("loot_condition_type");
    public static final Registry<Codec<? extends ChunkGenerator>> field_239690_aB_ = root("worldgen/chunk_generator");
    public static final Registry<Codec<? extends BiomeProvider>> field_239689_aA_ = root("worldgen/biome_source");

    private final RegistryKey<? extends Registry<T>> key;
    private final Lifecycle lifecycle;
    protected final Map<RegistryKey<T>, T> byKey = new LinkedHashMap<>();
    protected final Map<T, RegistryKey<T>> keyOf = new IdentityHashMap<>();
    protected final Map<T, Integer> idOf = new IdentityHashMap<>();
    protected final Map<T, Lifecycle> lifecycles = new IdentityHashMap<>();

    protected Registry(RegistryKey<? extends Registry<T>> key, Lifecycle lifecycle) {
        this.key = key;
        this.lifecycle = lifecycle;
    }

    private static <T> RegistryKey<Registry<T>> key(String name) {
        return RegistryKey.createRegistryKey(new ResourceLocation("minecraft", name));
    }

    private static <T> Registry<T> root(String name) {
        return new SimpleRegistry<>(key(name), Lifecycle.stable());
    }

    /** Registers a value under a name in a (static) registry and returns it. */
    public static <V, T extends V> T func_218322_a(Registry<V> registry, ResourceLocation name, T value) {
        ((SimpleRegistry<V>) registry).func_218381_a(RegistryKey.func_240903_a_(registry.key, name), value, Lifecycle.stable());
        return value;
    }

    public static <V, T extends V> T func_218322_a(Registry<V> registry, String name, T value) {
        return func_218322_a(registry, new ResourceLocation(name), value);
    }

    /** A codec writing a value's fields plus "type", the name its own codec is registered under. */
    @SuppressWarnings("unchecked")
    public static <E> Codec<E> dispatch(Registry<Codec<? extends E>> registry, Function<? super E, ? extends Codec<? extends E>> codecOf) {
        return new Codec<E>() {
            @Override
            public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    T type = map.get("type");
                    if (type == null) return DataResult.error("Missing type in " + input);
                    return ops.getStringValue(type).flatMap(name -> {
                        Codec<? extends E> codec = registry.byName(new ResourceLocation(name));
                        if (codec == null) return DataResult.error("Unknown type " + name + " in " + registry);
                        return codec.parse(ops, input).map(value -> (E) value);
                    });
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E value) {
                Codec<E> codec = (Codec<E>) codecOf.apply(value);
                ResourceLocation name = registry.nameOf(codec);
                if (name == null) return DataResult.error("Unregistered codec of " + value + " in " + registry);
                // A codec whose output is not a map gives an error here, while the game's key
                // dispatch nests such output under a value field.
                return codec.encodeStart(ops, value).flatMap(encoded -> ops.getMap(encoded).map(map -> ops.createMap(Stream.concat(
                        Stream.of(Pair.of(ops.createString("type"), ops.createString(name.toString()))), map.entries()))));
            }
        };
    }

    public RegistryKey<? extends Registry<T>> key() { return key; }

    /** The value for a key; throws when absent. */
    public T func_243576_d(RegistryKey<T> key) {
        T value = byKey.get(key);
        if (value == null) throw new IllegalStateException("Missing: " + key);
        return value;
    }

    /** The value for a key, or null. */
    public T func_230516_a_(RegistryKey<T> key) { return byKey.get(key); }

    /** The value for a name, or null. */
    public T byName(ResourceLocation name) {
        for (Map.Entry<RegistryKey<T>, T> e : byKey.entrySet()) {
            if (e.getKey().func_240901_a_().equals(name)) return e.getValue();
        }
        return null;
    }

    /** The name of a value, or null. */
    public ResourceLocation nameOf(T value) {
        RegistryKey<T> k = keyOf.get(value);
        return k == null ? null : k.func_240901_a_();
    }

    /** The numeric id of a value, -1 when absent. */
    public int func_148757_b(T value) {
        Integer id = idOf.get(value);
        return id == null ? -1 : id;
    }

    /**
     * Entries come in insertion order, while in the game this set comes from a hash map with no
     * such order.
     */
    public Set<Map.Entry<RegistryKey<T>, T>> func_239659_c_() { return Collections.unmodifiableSet(byKey.entrySet()); }

    public Lifecycle func_241876_d(T value) { return lifecycles.getOrDefault(value, lifecycle); }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableCollection(byKey.values()).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.func_240901_a_() + "]"; }
}
