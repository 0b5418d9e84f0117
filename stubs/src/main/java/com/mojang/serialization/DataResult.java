// Stand-in for DataFixerUpper (a library not served here): the result of a decode, a value or an error.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, message); }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return error != null ? error(error) : success(f.apply(value));
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> f) {
        return error != null ? error(error) : f.apply(value);
    }

    /** The value, or empty on an error. */
    public Optional<R> result() { return error == null ? Optional.of(value) : Optional.empty(); }

    /** The value; on an error the message goes to {@code onError} and the result is empty. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) return Optional.of(value);
        onError.accept(error.get());
        return Optional.empty();
    }
}
