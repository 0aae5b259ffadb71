// Stand-in for DataFixerUpper's DynamicOps (stubs/, not Mojang's library): the format a codec reads.
package com.mojang.serialization;

public interface DynamicOps<T> {
}
