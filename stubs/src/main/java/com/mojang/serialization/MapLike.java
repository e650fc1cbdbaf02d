// Stand-in for Mojang DataFixerUpper's MapLike (host API): a decoded map's entries by key.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface MapLike<T> {
    /** The value under {@code key}, or null when absent. */
    T get(String key);

    Stream<Map.Entry<String, T>> entries();
}
