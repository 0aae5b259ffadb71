/*
 * Keeps, per identifier, a list of blacklisted entries, each naming a pool index, an entry index
 * and the entry's original JSON object. It converts these lists to and from JSON in one shape: an
 * array of objects with "pool", "entry" and "original". `getBlacklistAsJson` produces that array
 * and `updateBlacklist` accepts it. `load` and `save` use a single JSON object keyed by identifier
 * strings whose values are such arrays. I/O failures in `load` and `save` are logged rather than
 * thrown.
 */
package com.calledex.visual_loot_edit.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calledex.visual_loot_edit.VisualLootEdit;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class BlacklistManager {
    /**
     * An identifier with no key reads as an empty list.
     */
    private Map<Identifier, List<BlacklistEntry>> blacklists = new HashMap<>();

    public List<BlacklistEntry> getBlacklist(Identifier id) {
        // For an unknown id, the default returned is an immutable empty list; for a known id, it
        // is the list held in the map.
        return blacklists.getOrDefault(id, Collections.emptyList());
    }

    public JsonArray getBlacklistAsJson(Identifier id) {
        JsonArray arr = new JsonArray();
        for (BlacklistEntry entry : getBlacklist(id)) {
            JsonObject obj = new JsonObject();
            obj.addProperty("pool", entry.pool);
            obj.addProperty("entry", entry.entry);
            obj.add("original", entry.original);
            arr.add(obj);
        }
        return arr;
    }

    /**
     * Replaces any existing list for the id. An empty array stores an empty list instead of
     * removing the key, so `save` still writes that key with []. Each element must be an object
     * with integer "pool" and "entry" fields.
     */
    public void updateBlacklist(Identifier id, JsonArray jsonArray) {
        List<BlacklistEntry> list = new ArrayList<>();
        for (JsonElement elem : jsonArray) {
            JsonObject obj = elem.getAsJsonObject();
            list.add(new BlacklistEntry(
                    obj.get("pool").getAsInt(),
                    obj.get("entry").getAsInt(),
                    obj.getAsJsonObject("original")));
        }
        blacklists.put(id, list);
    }

    public void removeBlacklist(Identifier id) {
        blacklists.remove(id);
    }

    public void load(Path file) {
        try {
            // A missing file leaves the map unchanged. Otherwise each key in the file adds or
            // replaces its list, and identifiers absent from the file are kept.
            if (Files.exists(file)) {
                JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                for (String key : root.keySet()) {
                    // Keys that do not parse as identifiers are skipped.
                    Identifier id = Identifier.tryParse(key);
                    if (id == null)
                        continue;

                    JsonArray arr = root.getAsJsonArray(key);
                    List<BlacklistEntry> entries = new ArrayList<>();
                    for (JsonElement elem : arr) {
                        JsonObject obj = elem.getAsJsonObject();
                        entries.add(new BlacklistEntry(
                                obj.get("pool").getAsInt(),
                                obj.get("entry").getAsInt(),
                                obj.getAsJsonObject("original")));
                    }
                    blacklists.put(id, entries);
                }
            }
        } catch (IOException e) {
            VisualLootEdit.LOGGER.error("Failed to load blacklist", e);
        }
    }

    public void save(Path file) {
        JsonObject root = new JsonObject();
        for (Map.Entry<Identifier, List<BlacklistEntry>> entry : blacklists.entrySet()) {
            JsonArray arr = new JsonArray();
            for (BlacklistEntry be : entry.getValue()) {
                JsonObject obj = new JsonObject();
                obj.addProperty("pool", be.pool);
                obj.addProperty("entry", be.entry);
                obj.add("original", be.original);
                arr.add(obj);
            }
            // The key is written with `toString`, which `tryParse` reads back in `load`.
            root.add(entry.getKey().toString(), arr);
        }
        try {
            // The whole file is rewritten as compact JSON.
            Files.writeString(file, root.toString());
        } catch (IOException e) {
            VisualLootEdit.LOGGER.error("Failed to save blacklist", e);
        }
    }

    /**
     * The fields are final, but the `original` object they refer to can still be changed in place.
     */
    public static class BlacklistEntry {
        public final int pool;
        public final int entry;
        public final JsonObject original;

        public BlacklistEntry(int pool, int entry, JsonObject original) {
            this.pool = pool;
            this.entry = entry;
            this.original = original;
        }
    }
}
