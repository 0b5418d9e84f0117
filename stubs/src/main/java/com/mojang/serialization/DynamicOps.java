// Stand-in for DataFixerUpper (a library not served here): reads the values of one data format.
package com.mojang.serialization;

public interface DynamicOps<T> {
    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    /** The field of a map; an error when the input is no map or has no such field. */
    DataResult<T> get(T input, String key);
}
