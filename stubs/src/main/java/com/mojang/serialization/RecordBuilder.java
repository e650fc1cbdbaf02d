// Stand-in for Mojang DataFixerUpper's RecordBuilder (host API): collects a map's encoded fields and their errors.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<String, T> fields = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    /** Adds the result (or its partial) and keeps its error for {@link #build}. */
    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.resultOrPartial(errors::add).ifPresent(v -> fields.put(key, v));
        return this;
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        result.error().ifPresent(e -> errors.add(e.message()));
        return this;
    }

    /** The fields laid over {@code prefix}'s entries; any error makes it an error with the map as partial. */
    public DataResult<T> build(T prefix) {
        Map<String, T> all = new LinkedHashMap<>();
        if (!prefix.equals(ops.empty())) {
            DataResult<MapLike<T>> map = ops.getMap(prefix);
            if (map.isError()) {
                return DataResult.error(() -> "Not a map: " + prefix);
            }
            map.getOrThrow().entries().forEach(e -> all.put(e.getKey(), e.getValue()));
        }
        all.putAll(fields);
        T built = ops.createMap(all);
        List<String> failed = List.copyOf(errors);
        return failed.isEmpty() ? DataResult.success(built) : DataResult.error(() -> String.join("; ", failed), built);
    }
}
