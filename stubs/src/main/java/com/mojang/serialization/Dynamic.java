// Stand-in for DataFixerUpper's com.mojang.serialization.Dynamic (called members only).
package com.mojang.serialization;

/** A value together with the ops that can read it. */
public final class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public T getValue() {
        return value;
    }

    @SuppressWarnings("unchecked")
    public <U> Dynamic<U> convert(DynamicOps<U> outOps) {
        if (outOps == (Object) ops) {
            return (Dynamic<U>) this;
        }
        return new Dynamic<>(outOps, ops.convertTo(outOps, value));
    }

    @Override
    public String toString() {
        return ops + ":" + value;
    }
}
