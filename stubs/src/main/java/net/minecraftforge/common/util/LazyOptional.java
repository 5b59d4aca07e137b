// Stand-in for Forge 1.16.5's net.minecraftforge.common.util.LazyOptional (called members only).
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final Supplier<T> supplier;
    private T value;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    /** The supplied value, resolved once. */
    public synchronized Optional<T> resolve() {
        // A supplier that returns null is asked again on the next resolve here, while Forge's
        // LazyOptional throws instead.
        if (value == null && supplier != null) value = supplier.get();
        return Optional.ofNullable(value);
    }
}
