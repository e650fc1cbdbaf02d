// Stand-in for Mojang DataFixerUpper's JsonOps (host API): DynamicOps over gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.stream.Stream;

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
    public JsonElement createMap(Map<String, JsonElement> map) {
        JsonObject object = new JsonObject();
        map.forEach(object::add);
        return object;
    }

    /** Numbers, and booleans as 1 or 0. */
    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isNumber()) {
            return DataResult.success(p.getAsNumber());
        }
        if (input instanceof JsonPrimitive p && p.isBoolean()) {
            // A boolean reads as a Byte of 1 or 0 here, where DFU's JsonOps gives an Integer.
            return DataResult.success((byte) (p.getAsBoolean() ? 1 : 0));
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive p && p.isBoolean()) {
            return DataResult.success(p.getAsBoolean());
        }
        return DynamicOps.super.getBooleanValue(input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input instanceof JsonPrimitive p && p.isString()
                ? DataResult.success(p.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        // JSON nulls inside the array stay JsonNull elements here, while DFU's JsonOps turns each
        // into null.
        return input instanceof JsonArray array
                ? DataResult.success(array.asList().stream()) : DataResult.error(() -> "Not a json array: " + input);
    }

    /** A JSON null value counts as absent. */
    @Override
    public DataResult<MapLike<JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject object)) {
            return DataResult.error(() -> "Not a JSON object: " + input);
        }
        return DataResult.success(new MapLike<>() {
            @Override
            public JsonElement get(String key) {
                JsonElement value = object.get(key);
                return value instanceof JsonNull ? null : value;
            }

            @Override
            public Stream<Map.Entry<String, JsonElement>> entries() {
                return object.entrySet().stream();
            }

            @Override
            public String toString() {
                return "MapLike[" + object + "]";
            }
        });
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
