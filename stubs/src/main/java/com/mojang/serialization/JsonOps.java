// Stand-in for DataFixerUpper's JsonOps (stubs/, not Mojang's library): codecs read Gson trees.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();
}
