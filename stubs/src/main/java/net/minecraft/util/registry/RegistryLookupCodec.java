// Stand-in for Minecraft 1.16.5's net.minecraft.util.registry.RegistryLookupCodec (called members only).
package net.minecraft.util.registry;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.stream.Stream;

import net.minecraft.util.RegistryKey;

/** A field-less map codec that supplies a registry on decoding and writes nothing. */
public final class RegistryLookupCodec<E> extends MapCodec<Registry<E>> {
    private final RegistryKey<? extends Registry<E>> key;

    private RegistryLookupCodec(RegistryKey<? extends Registry<E>> key) { this.key = key; }

    public static <E> RegistryLookupCodec<E> func_244331_a(RegistryKey<? extends Registry<E>> key) {
        return new RegistryLookupCodec<>(key);
    }

    @Override
    public <T> DataResult<Registry<E>> decode(DynamicOps<T> ops, MapLike<T> input) {
        // Works with any ops and builds fresh registries on each call, while the game fails unless
        // the ops carry registries.
        return DataResult.success(new DynamicRegistries().func_243612_b(key));
    }

    @Override
    public <T> RecordBuilder<T> encode(Registry<E> value, DynamicOps<T> ops, RecordBuilder<T> prefix) { return prefix; }

    @Override
    public <T> Stream<T> keys(DynamicOps<T> ops) { return Stream.empty(); }
}
