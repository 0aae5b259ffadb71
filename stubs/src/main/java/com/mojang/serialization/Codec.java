// Stand-in for DataFixerUpper's Codec (stubs/, not Mojang's library): decoding only, from JSON trees.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public interface Codec<A> {
    DataResult<A> decode(DynamicOps<?> ops, Object input);

    /**
     * A RuntimeException thrown while decoding becomes an error result here, whereas
     * DataFixerUpper's parse lets it propagate.
     */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return decode(ops, input);
        } catch (RuntimeException e) {
            return DataResult.error(e.getMessage());
        }
    }

    default Codec<List<A>> listOf() {
        return (ops, input) -> {
            if (!(input instanceof JsonArray array)) return DataResult.error("Not a list: " + input);
            List<A> values = new ArrayList<>();
            for (JsonElement element : array) {
                DataResult<A> result = decode(ops, element);
                if (result.error() != null) return DataResult.error(result.error());
                values.add(result.result());
            }
            return DataResult.success(values);
        };
    }
}
