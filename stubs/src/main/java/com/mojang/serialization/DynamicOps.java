// Stand-in for Mojang DataFixerUpper's DynamicOps (host API): builds and reads one serialized format.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default T createBoolean(boolean value) {
        return createByte((byte) (value ? 1 : 0));
    }

    T createString(String value);

    T createList(Stream<T> values);

    /** A map from its entries in iteration order. */
    T createMap(Map<String, T> map);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<MapLike<T>> getMap(T input);

    default RecordBuilder<T> mapBuilder() {
        return new RecordBuilder<>(this);
    }

    /**
     * The same value in {@code out}'s format: maps, lists, strings, then numbers; anything else becomes
     * empty. Into the same format, the value itself.
     */
    @SuppressWarnings("unchecked")
    default <U> U convertTo(DynamicOps<U> out, T input) {
        if (out == this) {
            return (U) input;
        }
        DataResult<MapLike<T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> converted = new LinkedHashMap<>();
            map.getOrThrow().entries().forEach(e -> converted.put(e.getKey(), convertTo(out, e.getValue())));
            return out.createMap(converted);
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            return out.createList(list.getOrThrow().map(e -> convertTo(out, e)));
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return out.createString(string.getOrThrow());
        }
        DataResult<Number> number = getNumberValue(input);
        return number.isSuccess() ? out.createNumeric(number.getOrThrow()) : out.empty();
    }
}
