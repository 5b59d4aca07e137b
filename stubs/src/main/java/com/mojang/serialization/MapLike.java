// Stand-in for DataFixerUpper's com.mojang.serialization.MapLike (called members only).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.Map;
import java.util.stream.Stream;

/** Read view of a serialized map. get gives null for a missing key or an empty (null) value. */
public interface MapLike<T> {
    T get(String key);

    Stream<Pair<T, T>> entries();

    static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
        return new MapLike<T>() {
            @Override
            public T get(String key) {
                T value = map.get(ops.createString(key));
                return value == null || value.equals(ops.empty()) ? null : value;
            }

            @Override
            public Stream<Pair<T, T>> entries() {
                return map.entrySet().stream().map(entry -> Pair.of(entry.getKey(), entry.getValue()));
            }

            @Override
            public String toString() {
                return "MapLike" + map;
            }
        };
    }
}
