// Stand-in for com.mojang.serialization.DataResult: a codec's value or its error.
package com.mojang.serialization;

import java.util.Optional;

public final class DataResult<R> {
    private final R value;
    private final String error;

    private DataResult(R value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    /**
     * Takes the message itself; the library's takes a Supplier of it.
     */
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }

    /** The value; empty on an error. */
    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }

    @Override public String toString() { return error == null ? "OK[" + value + "]" : "Error[" + error + "]"; }
}
