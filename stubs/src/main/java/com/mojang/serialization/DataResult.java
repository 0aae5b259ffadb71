// Stand-in for DataFixerUpper's DataResult (stubs/, not Mojang's library): a decoded value or an error.
package com.mojang.serialization;

public record DataResult<R>(R result, String error) {
    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(null, message);
    }

    /** A failed decode throws with its message. */
    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error);
        return result;
    }
}
