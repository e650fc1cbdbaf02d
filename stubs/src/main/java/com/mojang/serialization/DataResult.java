// Stand-in for Mojang DataFixerUpper's DataResult (host API): only the members the mod and the other stand-ins call.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A result, or an error message with an optional partial result. Errors of combined results join with "; ". */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public record Error<R>(Supplier<String> messageSupplier) {
        public String message() {
            return messageSupplier.get();
        }
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partial) {
        return new DataResult<>(partial, message);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return error == null ? Optional.empty() : Optional.of(new Error<>(error));
    }

    /** The result, or the partial result after the message went to {@code onError}. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error.get());
        }
        return Optional.ofNullable(value);
    }

    public Optional<R> resultOrPartial() {
        return Optional.ofNullable(value);
    }

    public R getOrThrow() {
        if (error != null) {
            throw new IllegalStateException(error.get());
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return new DataResult<>(error == null || value != null ? f.apply(value) : null, error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (error == null) {
            return f.apply(value);
        }
        if (value == null) {
            return new DataResult<>(null, error);
        }
        DataResult<T> next = f.apply(value);
        return new DataResult<>(next.value, join(error, next.error));
    }

    /** Both results combined by {@code f}; a side with neither result nor partial leaves no partial. */
    public <R2, T> DataResult<T> apply2(BiFunction<R, R2, T> f, DataResult<R2> other) {
        boolean both = (error == null || value != null) && (other.error == null || other.value != null);
        return new DataResult<>(both ? f.apply(value, other.value) : null, join(error, other.error));
    }

    private static Supplier<String> join(Supplier<String> a, Supplier<String> b) {
        return a == null ? b : b == null ? a : () -> a.get() + "; " + b.get();
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.get() + "': " + value + "]";
    }
}
