// Stand-in for DataFixerUpper's com.mojang.serialization.RecordBuilder (called members only).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/** Collects map entries (or the first error) and builds them onto a prefix map. */
public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final List<Pair<T, T>> entries = new ArrayList<>();
    private String error;

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public RecordBuilder<T> add(T key, T value) {
        entries.add(Pair.of(key, value));
        return this;
    }

    public RecordBuilder<T> add(String key, T value) {
        return add(ops.createString(key), value);
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.error().ifPresent(failure -> error = error == null ? failure.message() : error + "; " + failure.message());
        value.result().ifPresent(result -> add(key, result));
        return this;
    }

    public DataResult<T> build(T prefix) {
        if (error != null) {
            return DataResult.error(error);
        }
        if (prefix == null || prefix.equals(ops.empty())) {
            return DataResult.success(ops.createMap(entries.stream()));
        }
        return ops.getMap(prefix).map(map -> ops.createMap(Stream.concat(map.entries(), entries.stream())));
    }
}
