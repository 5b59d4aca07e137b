// Stand-in for DataFixerUpper's com.mojang.serialization.DataResult (called members only).
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

/** Either a value or an error message. */
public final class DataResult<R> {
    private final R value;
    private final PartialResult<R> error;

    private DataResult(R value, PartialResult<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    /**
     * An error here holds only its message, while in DataFixerUpper an error can also hold a
     * partial value, which resultOrPartial then returns.
     */
    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, new PartialResult<>(message));
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<PartialResult<R>> error() {
        return Optional.ofNullable(error);
    }

    public Either<R, PartialResult<R>> get() {
        return error == null ? Either.left(value) : Either.right(error);
    }

    @SuppressWarnings("unchecked")
    public <R2> DataResult<R2> map(Function<? super R, ? extends R2> function) {
        return error == null ? success(function.apply(value)) : (DataResult<R2>) this;
    }

    @SuppressWarnings("unchecked")
    public <R2> DataResult<R2> flatMap(Function<? super R, ? extends DataResult<R2>> function) {
        return error == null ? function.apply(value) : (DataResult<R2>) this;
    }

    /** The value, or on error hands the message to onError and gives nothing. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error.message);
        }
        return result();
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message + "']";
    }

    /** The error side: its message. */
    public static final class PartialResult<R> {
        private final String message;

        PartialResult(String message) {
            this.message = message;
        }

        public String message() {
            return message;
        }

        /**
         * This stub gives the bare message, where DataFixerUpper's PartialResult wraps the message
         * and the partial value in a DynamicException label.
         */
        @Override
        public String toString() {
            return message;
        }
    }
}
