// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps (gson-based).
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Stream<Pair<JsonElement, JsonElement>> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(entry -> {
            if (!(entry.getFirst() instanceof JsonPrimitive) || !entry.getFirst().getAsJsonPrimitive().isString()) {
                throw new IllegalArgumentException("JSON map key is not a string: " + entry.getFirst());
            }
            object.add(entry.getFirst().getAsString(), entry.getSecond());
        });
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive) {
            JsonPrimitive primitive = input.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                return DataResult.success(primitive.getAsNumber());
            }
            if (primitive.isBoolean()) {
                return DataResult.success(primitive.getAsBoolean() ? 1 : 0);
            }
        }
        return DataResult.error("Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive && input.getAsJsonPrimitive().isBoolean()) {
            return DataResult.success(input.getAsBoolean());
        }
        if (input instanceof JsonPrimitive && input.getAsJsonPrimitive().isNumber()) {
            return DataResult.success(input.getAsNumber().intValue() != 0);
        }
        return DataResult.error("Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive && input.getAsJsonPrimitive().isString()) {
            return DataResult.success(input.getAsString());
        }
        return DataResult.error("Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray) {
            return DataResult.success(StreamSupport.stream(input.getAsJsonArray().spliterator(), false));
        }
        return DataResult.error("Not a json array: " + input);
    }

    @Override
    public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject)) {
            return DataResult.error("Not a JSON object: " + input);
        }
        Map<JsonElement, JsonElement> map = new LinkedHashMap<>();
        input.getAsJsonObject().entrySet().forEach(entry -> map.put(new JsonPrimitive(entry.getKey()), entry.getValue()));
        return DataResult.success(MapLike.forMap(map, this));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (outOps == (Object) this) {
            return (U) input;
        }
        if (input instanceof JsonObject) {
            return outOps.createMap(input.getAsJsonObject().entrySet().stream()
                    .map(entry -> Pair.of(outOps.createString(entry.getKey()), convertTo(outOps, entry.getValue()))));
        }
        if (input instanceof JsonArray) {
            return outOps.createList(StreamSupport.stream(input.getAsJsonArray().spliterator(), false)
                    .map(element -> convertTo(outOps, element)));
        }
        if (!(input instanceof JsonPrimitive)) {
            return outOps.empty();
        }
        JsonPrimitive primitive = input.getAsJsonPrimitive();
        if (primitive.isString()) {
            return outOps.createString(primitive.getAsString());
        }
        if (primitive.isBoolean()) {
            return outOps.createBoolean(primitive.getAsBoolean());
        }
        // DataFixerUpper's JsonOps also narrows whole numbers to byte or short when they fit, and
        // fractional ones to float when the double survives that cast; this stub makes only int,
        // long or double.
        BigDecimal number = primitive.getAsBigDecimal();
        try {
            long whole = number.longValueExact();
            return whole == (int) whole ? outOps.createInt((int) whole) : outOps.createLong(whole);
        } catch (ArithmeticException fractional) {
            return outOps.createDouble(number.doubleValue());
        }
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
