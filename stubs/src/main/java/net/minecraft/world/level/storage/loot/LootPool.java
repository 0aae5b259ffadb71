// Stand-in for Minecraft's LootPool (stubs/, not the real game): rolls and entries, decoded from JSON; an
// item entry is kept by its item id, any other entry by its type.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.item.Item;

public record LootPool(JsonElement rolls, List<String> entries) {
    public static final Codec<LootPool> CODEC = (ops, input) -> {
        // The input is cast to a JsonElement, so this codec works only with JSON ops, unlike
        // Minecraft's.
        JsonObject pool = ((JsonElement) input).getAsJsonObject();
        if (!pool.has("rolls")) return DataResult.error("No key rolls in " + pool);
        Registry<Item> items = ops instanceof RegistryOps<?> registryOps
                ? registryOps.lookupProvider().lookupOrThrow(Registries.ITEM) : BuiltInRegistries.ITEM;
        List<String> entries = new ArrayList<>();
        if (pool.has("entries")) {
            for (JsonElement element : pool.getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                if (!entry.has("type")) return DataResult.error("No key type in " + entry);
                Identifier type = Identifier.parse(entry.get("type").getAsString());
                if (type.toString().equals("minecraft:item")) {
                    Identifier name = entry.has("name") ? Identifier.tryParse(entry.get("name").getAsString()) : null;
                    if (name == null || !items.containsKey(name)) {
                        return DataResult.error("Unknown registry key in minecraft:item: " + entry.get("name"));
                    }
                    entries.add(name.toString());
                } else {
                    entries.add(type.toString());
                }
            }
        }
        // Keys such as conditions, functions and bonus_rolls are dropped; Minecraft's codec
        // decodes them.
        return DataResult.success(new LootPool(pool.get("rolls"), entries));
    };
}
