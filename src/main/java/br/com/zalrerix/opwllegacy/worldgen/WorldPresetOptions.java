/*
 * Map codec that stores WorldOptions under a single options key of a preset. It falls back to
 * legacy defaults when the key is absent and rejects options whose geometry
 * WorldMapLayout.validate refuses.
 */
package br.com.zalrerix.opwllegacy.worldgen;

import br.com.zalrerix.opwllegacy.WorldOptions;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.stream.Stream;

public final class WorldPresetOptions extends MapCodec<WorldOptions> {
    public static final MapCodec<WorldOptions> FIELD = new WorldPresetOptions();
    private static final String KEY = "options";

    private WorldPresetOptions() {
    }

    @Override
    public <T> DataResult<WorldOptions> decode(DynamicOps<T> ops, MapLike<T> input) {
        T value = input.get(KEY);
        if (value == null) {
            T key = ops.createString(KEY);
            // If the key still appears among the entries despite the null lookup, decoding fails;
            // only a key that is truly absent yields legacy defaults.
            return input.entries().anyMatch(entry -> key.equals(entry.getFirst()))
                    ? DataResult.error("One Piece world options must be an object")
                    : DataResult.success(WorldOptions.legacyDefaults());
        }

        // Options that parse still go through geometry validation.
        return WorldOptions.CODEC.parse(ops, value).flatMap(WorldPresetOptions::validate);
    }

    @Override
    public <T> RecordBuilder<T> encode(WorldOptions options, DynamicOps<T> ops, RecordBuilder<T> prefix) {
        return prefix.add(KEY, WorldOptions.CODEC.encodeStart(ops, options));
    }

    @Override
    public <T> Stream<T> keys(DynamicOps<T> ops) {
        return Stream.of(ops.createString(KEY));
    }

    /**
     * Turns the IllegalArgumentException from WorldMapLayout.validate into a DataResult error,
     * with its message prefixed.
     */
    private static DataResult<WorldOptions> validate(WorldOptions options) {
        try {
            WorldMapLayout.validate(options);
            return DataResult.success(options);
        } catch (IllegalArgumentException invalid) {
            return DataResult.error("Invalid One Piece world geometry: " + invalid.getMessage());
        }
    }
}
