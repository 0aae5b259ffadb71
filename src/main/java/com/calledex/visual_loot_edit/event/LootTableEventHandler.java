/*
 * On each loot table load, looks for an override JSON under the config directory at
 * visual_loot_edit/data/<namespace>/loot_table/<path>.json. For example,
 * minecraft:chests/simple_dungeon maps to
 * .../data/minecraft/loot_table/chests/simple_dungeon.json. If the file has a "pools" array, the
 * pools are decoded with the LootPool codec and swapped into the loaded table through
 * LootTableAccessor. Other root fields in the file are not read. Any read, parse or decode error
 * is logged, and the table keeps the pools it loaded with.
 */
package com.calledex.visual_loot_edit.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.calledex.visual_loot_edit.VisualLootEdit;
import com.calledex.visual_loot_edit.accessor.LootTableAccessor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.LootTableLoadEvent;

/**
 * Event handler for applying custom loot table overrides.
 */
public class LootTableEventHandler {

    /**
     * The method is not static, so it runs only if an instance of this class is registered on the
     * event bus.
     */
    @SubscribeEvent
    public void onLootTableLoad(LootTableLoadEvent event) {
        Identifier id = event.getName();

        // Check for custom loot table file
        Path customFile = FMLPaths.CONFIGDIR.get()
                .resolve("visual_loot_edit")
                .resolve("data")
                .resolve(id.getNamespace())
                .resolve("loot_table")
                .resolve(id.getPath() + ".json");

        // With no override file, the table is left as loaded.
        if (Files.exists(customFile)) {
            try {
                String json = Files.readString(customFile);
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();

                // A file without "pools" is skipped with no log message.
                if (root.has("pools")) {
                    // RegistryOps lets the pool codec resolve registry references such as items
                    // while decoding. The event carries them, since a world's first load runs
                    // before its server is current.
                    HolderLookup.Provider registries = event.getRegistries();
                    RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registries);

                    // getOrThrow throws on any decode error. The pools are then swapped only after
                    // the whole list decodes, so a table never gets a partial list.
                    List<LootPool> pools = LootPool.CODEC
                            .listOf()
                            .parse(ops, root.get("pools"))
                            .getOrThrow();

                    // The cast needs LootTable to implement LootTableAccessor at runtime. The
                    // decoded list replaces every existing pool.
                    LootTable table = event.getTable();
                    ((LootTableAccessor) table).visual_loot_edit$replacePools(pools);
                    VisualLootEdit.LOGGER.debug("Applied custom loot table for {}", id);
                }
            } catch (Exception e) {
                // Only the message is logged, with no stack trace. Catching here lets other tables
                // keep loading.
                VisualLootEdit.LOGGER.error("Failed to apply custom loot table for {}: {}", id, e.getMessage());
            }
        }
    }
}
