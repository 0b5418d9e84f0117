// Stand-in for DataFixerUpper (a library not served here): reads and writes the values of one data format.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    /** The field of a map; an error when the input is no map or has no such field. */
    DataResult<T> get(T input, String key);

    DataResult<Stream<T>> getStream(T input);

    DataResult<LongStream> getLongStream(T input);

    /** A map's entries by their keys. */
    DataResult<Map<String, T>> getMapValues(T input);

    T createString(String value);

    T createInt(int value);

    T createLong(long value);

    T createDouble(double value);

    T createList(Stream<T> values);

    T createLongList(LongStream values);

    T emptyMap();

    /** The map with one more field; an error when the input is no map. */
    DataResult<T> mergeToMap(T map, String key, T value);
}
