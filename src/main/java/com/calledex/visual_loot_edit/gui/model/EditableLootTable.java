package com.calledex.visual_loot_edit.gui.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calledex.visual_loot_edit.VisualLootEdit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/**
 * Editable representation of a parsed loot table.
 * Stores pools and entries as JSON elements while providing typed accessors for GUI display.
 * Preserves all fields for entries/pools, updating count min/max from functions.
 */
public class EditableLootTable {

    /**
     * Represents a single loot pool.
     * Stores the full JSON object to preserve all fields, with typed fields for GUI display.
     */
    public static class Pool {
        /** Number of rolls */
        public int rolls = 1;

        /** Bonus rolls */
        public float bonusRolls = 0;

        /** List of entries in this pool */
        public List<Entry> entries = new ArrayList<>();

        /** Conditions for this pool (raw JSON to preserve) */
        public JsonArray conditions = new JsonArray();

        /** Functions for this pool (raw JSON to preserve) */
        public JsonArray functions = new JsonArray();

        /** The original JSON object for this pool (used to preserve unknown fields) */
        public JsonObject raw;

        public Pool() {}
    }

    /**
     * Represents a single loot entry within a pool.
     * Stores the full JSON object to preserve all fields, with typed fields for GUI display.
     */
    public static class Entry {
        /** Entry type (e.g., "minecraft:item", "minecraft:tag") */
        public String type;

        /** Item/tag ID (e.g., "minecraft:diamond", "#minecraft:logs") */
        public String name;

        /** Selection weight */
        public int weight = 1;

        /** Quality modifier */
        public int quality = 0;

        /** Minimum count (extracted from set_count function) */
        public int countMin = 1;

        /** Maximum count (extracted from set_count function) */
        public int countMax = 1;

        /** Functions applied to this entry (raw JSON to preserve) */
        public JsonArray functions = new JsonArray();

        /** Conditions for this entry (raw JSON to preserve) */
        public JsonArray conditions = new JsonArray();

        /** Whether this entry exists in the original JSON (not added by mod) */
        public boolean isOriginal = false;

        /** The original JSON object for this entry (used to preserve unknown fields) */
        public JsonObject raw;

        public Entry() {
            this.type = "minecraft:empty";
            this.raw = new JsonObject();
        }
    }

    /** List of loot pools */
    public List<Pool> pools = new ArrayList<>();

    /** The original loot table ID */
    private final Identifier tableId;

    /** Root-level properties (not pools) */
    private JsonObject rootProperties;

    /** Blacklist configuration */
    private JsonArray blacklist;

    /**
     * Creates an editable loot table from JSON data.
     *
     * @param tableId the loot table ID
     * @param currentJson the current (potentially edited) loot table JSON
     * @param originalJson the original vanilla loot table JSON
     * @param blacklist the blacklist configuration
     */
    public EditableLootTable(Identifier tableId, JsonObject currentJson, JsonObject originalJson, JsonArray blacklist) {
        this.tableId = tableId;
        this.blacklist = blacklist;
        // parse must run before marking, because markOriginalEntries compares against the pool
        // list that parse builds.
        parse(currentJson);
        // Mark entries that exist in original
        markOriginalEntries(originalJson);
    }

    /**
     * Parses the loot table JSON structure.
     */
    private void parse(JsonObject json) {
        // Clearing first makes parse replace the pool list rather than append to it.
        pools.clear();

        try {
            // Save root properties (everything except pools)
            rootProperties = json.deepCopy();
            // Pools are removed from the saved root because toJson always rebuilds "pools" from
            // the pool list.
            rootProperties.remove("pools");

            // Parse pools
            if (json.has("pools")) {
                JsonArray poolsArray = json.getAsJsonArray("pools");
                for (JsonElement poolElem : poolsArray) {
                    JsonObject poolObj = poolElem.getAsJsonObject();
                    Pool pool = new Pool();
                    // raw is the input object itself, not a copy. toJson deep-copies it before
                    // writing, so the input is not modified there.
                    pool.raw = poolObj; // Store raw reference to preserve all fields

                    // Parse typed fields for GUI
                    try { pool.rolls = poolObj.get("rolls").getAsInt(); } catch (Exception ignored) {}
                    // A missing or non-numeric value keeps the defaults 1 and 0. A ranged rolls
                    // object also fails getAsInt and shows as 1; toJson keeps it unless changed.
                    try { pool.bonusRolls = poolObj.get("bonus_rolls").getAsFloat(); } catch (Exception ignored) {}

                    // Parse entries
                    if (poolObj.has("entries")) {
                        JsonArray entriesArray = poolObj.getAsJsonArray("entries");
                        for (JsonElement entryElem : entriesArray) {
                            // A malformed entry, such as one without "type", is replaced by a
                            // default minecraft:empty entry. This keeps entry indices aligned with
                            // the source array for positional matching.
                            try {
                                JsonObject entryObj = entryElem.getAsJsonObject();
                                Entry entry = new Entry();
                                entry.raw = entryObj; // Store raw reference to preserve all fields

                                // Parse typed fields for GUI
                                entry.type = entryObj.get("type").getAsString();
                                if (entryObj.has("name")) {
                                    entry.name = entryObj.get("name").getAsString();
                                }
                                // A missing weight stays 1, and a missing quality stays 0.
                                try { entry.weight = entryObj.get("weight").getAsInt(); } catch (Exception ignored) {}
                                try { entry.quality = entryObj.get("quality").getAsInt(); } catch (Exception ignored) {}

                                // Store functions and conditions as raw arrays
                                if (entryObj.has("functions")) {
                                    // These arrays are the same objects held in entry.raw, so
                                    // changing them also changes raw.
                                    entry.functions = entryObj.getAsJsonArray("functions");
                                }
                                if (entryObj.has("conditions")) {
                                    entry.conditions = entryObj.getAsJsonArray("conditions");
                                }

                                // Extract count range from set_count function
                                extractSetCountRange(entry.functions, entry);

                                pool.entries.add(entry);
                            } catch (Exception e) {
                                VisualLootEdit.LOGGER.warn("Failed to parse an entry in loot table {}: {}", tableId, e.getMessage());
                                // Add a default entry in its place
                                pool.entries.add(new Entry());
                            }
                        }
                    }

                    // Store pool conditions and functions as raw arrays
                    if (poolObj.has("conditions")) {
                        // These are shared with pool.raw, just as the entry arrays are shared with
                        // entry.raw.
                        pool.conditions = poolObj.getAsJsonArray("conditions");
                    }
                    if (poolObj.has("functions")) {
                        pool.functions = poolObj.getAsJsonArray("functions");
                    }

                    pools.add(pool);
                }
            }
        } catch (Exception e) {
            // Pools parsed before the failure stay in the list, and one default pool is appended
            // after them.
            VisualLootEdit.LOGGER.error("Failed to parse loot table {}: {}", tableId, e.getMessage(), e);
            // Fall back to a single default pool
            pools.add(new Pool());
        }
    }

    /**
     * Extracts min/max count from the first set_count function that has a count.
     */
    public void extractSetCountRange(JsonArray functions, Entry entry) {
        // Any malformed function, such as one without "function", ends the scan and keeps whatever
        // was read so far.
        try {
            for (JsonElement funcElem : functions) {
                JsonObject func = funcElem.getAsJsonObject();
                // Only the first set_count that has a "count" is read. An entry without one keeps
                // the range 1..1.
                if ("minecraft:set_count".equals(func.get("function").getAsString()) && func.has("count")) {
                    JsonElement countElem = func.get("count");
                    // A fixed count of 3 gives min 3 and max 3. {"min":1,"max":4} gives 1..4. An
                    // object lacking min or max, such as another number provider, leaves that
                    // bound at 1.
                    if (countElem.isJsonPrimitive()) {
                        // Fixed count
                        int count = countElem.getAsInt();
                        entry.countMin = count;
                        entry.countMax = count;
                    } else if (countElem.isJsonObject()) {
                        // Range
                        JsonObject countObj = countElem.getAsJsonObject();
                        if (countObj.has("min")) {
                            entry.countMin = countObj.get("min").getAsInt();
                        }
                        if (countObj.has("max")) {
                            entry.countMax = countObj.get("max").getAsInt();
                        }
                    }
                    break;
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Marks entries that exist in the original loot table.
     * Uses type+name combination to identify original entries.
     */
    private void markOriginalEntries(JsonObject originalJson) {
        // With no original JSON, nothing is marked and every entry keeps isOriginal=false.
        if (originalJson == null || originalJson.size() == 0) {
            return;
        }

        try {
            // Build list of original entries for each pool
            List<List<JsonObject>> originalPoolEntries = new ArrayList<>();
            if (originalJson.has("pools")) {
                for (JsonElement poolElem : originalJson.getAsJsonArray("pools")) {
                    List<JsonObject> entries = new ArrayList<>();
                    JsonObject poolObj = poolElem.getAsJsonObject();
                    if (poolObj.has("entries")) {
                        for (JsonElement entryElem : poolObj.getAsJsonArray("entries")) {
                            entries.add(entryElem.getAsJsonObject());
                        }
                    }
                    originalPoolEntries.add(entries);
                }
            }

            // Match entries by pool and entry index
            for (int poolIdx = 0; poolIdx < Math.min(pools.size(), originalPoolEntries.size()); poolIdx++) {
                Pool pool = pools.get(poolIdx);
                List<JsonObject> originalEntries = originalPoolEntries.get(poolIdx);

                for (int entryIdx = 0; entryIdx < Math.min(pool.entries.size(), originalEntries.size()); entryIdx++) {
                    // An original entry without "type" throws here, and only that entry is left
                    // unmarked.
                    try {
                        Entry entry = pool.entries.get(entryIdx);
                        JsonObject originalEntry = originalEntries.get(entryIdx);

                        // Compare type and name
                        boolean matches = entry.type.equals(originalEntry.get("type").getAsString());
                        // Names must be both absent or both equal. For example, an item entry
                        // named minecraft:diamond matches only an original item with that same
                        // name.
                        if (matches) {
                            // Check name match
                            if (originalEntry.has("name") && entry.name != null) {
                                matches = entry.name.equals(originalEntry.get("name").getAsString());
                            } else if (!originalEntry.has("name") && entry.name != null) {
                                // Entry has name but original doesn't - not a match
                                matches = false;
                            } else if (originalEntry.has("name") && entry.name == null) {
                                // Original has name but entry doesn't - not a match
                                matches = false;
                            }
                        }

                        if (matches) {
                            entry.isOriginal = true;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

        } catch (Exception e) {
            VisualLootEdit.LOGGER.warn("Failed to mark original entries for {}: {}", tableId, e.getMessage());
        }
    }

    /**
     * Converts the data structure back to a loot table JSON.
     * Preserves all original fields and updates with modified values.
     */
    public JsonObject toJson() {
        // When parse failed before copying the root, the output starts from an empty object.
        JsonObject root = rootProperties != null ? rootProperties.deepCopy() : new JsonObject();

        JsonArray poolsArray = new JsonArray();
        
        for (Pool pool : pools) {
            // Start with original pool JSON to preserve all fields
            JsonObject poolObj = pool.raw != null ? pool.raw.deepCopy() : new JsonObject();
            
            // Update pool fields
            // rolls and bonus_rolls are written from the typed fields, except that a ranged
            // object the raw pool held stays while its field keeps the default it showed.
            if (pool.rolls != 1 || !(poolObj.get("rolls") instanceof JsonObject)) {
                poolObj.addProperty("rolls", pool.rolls);
            }
            if (pool.bonusRolls != 0 || !(poolObj.get("bonus_rolls") instanceof JsonObject)) {
                poolObj.addProperty("bonus_rolls", pool.bonusRolls);
            }

            // Build entries array
            JsonArray entriesArray = new JsonArray();
            for (Entry entry : pool.entries) {
                // Start with original entry JSON to preserve all fields
                JsonObject entryObj = entry.raw != null ? entry.raw.deepCopy() : new JsonObject();
                
                // Update entry fields
                entryObj.addProperty("type", entry.type);
                if (entry.name != null) {
                    entryObj.addProperty("name", entry.name);
                }
                // weight is always written, including the default 1.
                entryObj.addProperty("weight", entry.weight);
                // A quality the raw entry held is overwritten, also when it was set back to 0.
                if (entry.quality != 0 || entryObj.has("quality")) {
                    entryObj.addProperty("quality", entry.quality);
                }

                // Update functions - modify set_count if needed, preserve others
                JsonArray finalFunctions = entry.functions;
                // A 1..1 range leaves the functions as they are, so an existing set_count is left
                // untouched, unless the raw entry's own functions read otherwise: then the count was
                // set back to 1. Any other range rewrites or appends set_count on a copy; for
                // example, 2..5 becomes {"min":2,"max":5}.
                Entry loaded = new Entry();
                extractSetCountRange(entryObj.has("functions") ? entryObj.getAsJsonArray("functions") : new JsonArray(), loaded);
                if (entry.countMin != 1 || entry.countMax != 1 || loaded.countMin != 1 || loaded.countMax != 1) {
                    finalFunctions = ensureSetCountFunction(entry.functions, entry.countMin, entry.countMax);
                }
                // When no rewrite happened, the output holds the same array object as
                // entry.functions.
                entryObj.add("functions", finalFunctions);
                
                // Conditions - use original if available
                entryObj.add("conditions", entry.conditions.size() > 0 ? entry.conditions : new JsonArray());
                
                // Remove count if present (we use set_count function instead)
                entryObj.remove("count");
                
                entriesArray.add(entryObj);
            }
            // The entries array is always rebuilt from pool.entries, so entries removed in the
            // editor are absent from the output.
            poolObj.add("entries", entriesArray);

            // Preserve pool conditions and functions
            if (pool.conditions.size() > 0) {
                // Only non-empty arrays are written. Otherwise the output keeps whatever the
                // copied raw pool held.
                poolObj.add("conditions", pool.conditions);
            }
            if (pool.functions.size() > 0) {
                poolObj.add("functions", pool.functions);
            }

            poolsArray.add(poolObj);
        }
        root.add("pools", poolsArray);

        return root;
    }

    /**
     * Ensures a set_count function exists with the specified count range.
     */
    private JsonArray ensureSetCountFunction(JsonArray functions, int countMin, int countMax) {
        // Working on a copy keeps entry.functions and entry.raw unchanged.
        JsonArray result = functions.deepCopy();

        // Find existing set_count
        boolean found = false;
        for (JsonElement funcElem : result) {
            JsonObject func = funcElem.getAsJsonObject();
            // Only the first set_count is rewritten. Its other fields are kept, and only "count"
            // is replaced.
            if ("minecraft:set_count".equals(func.get("function").getAsString())) {
                // Update existing set_count
                func.remove("count");
                // Equal bounds are written as a plain number, such as 3. Unequal bounds are
                // written as a {"min","max"} object.
                if (countMin == countMax) {
                    func.addProperty("count", countMin);
                } else {
                    JsonObject countObj = new JsonObject();
                    countObj.addProperty("min", countMin);
                    countObj.addProperty("max", countMax);
                    func.add("count", countObj);
                }
                found = true;
                break;
            }
        }

        // Add new set_count if not found
        if (!found) {
            JsonObject setCount = new JsonObject();
            setCount.addProperty("function", "minecraft:set_count");
            if (countMin == countMax) {
                setCount.addProperty("count", countMin);
            } else {
                JsonObject countObj = new JsonObject();
                countObj.addProperty("min", countMin);
                countObj.addProperty("max", countMax);
                setCount.add("count", countObj);
            }
            result.add(setCount);
        }

        return result;
    }

    /**
     * Removes an entry from a pool.
     *
     * @param poolIndex the pool index
     * @param entryIndex the entry index
     */
    public void removeEntry(int poolIndex, int entryIndex) {
        // Indices past the end are ignored. Indices must be non-negative, because a negative one
        // reaches List.get or remove and throws.
        if (poolIndex < pools.size()) {
            Pool pool = pools.get(poolIndex);
            if (entryIndex < pool.entries.size()) {
                pool.entries.remove(entryIndex);
            }
        }
    }

    /**
     * Gets the loot table ID.
     */
    public Identifier getTableId() {
        return tableId;
    }

    /**
     * Gets the blacklist.
     */
    public JsonArray getBlacklist() {
        return blacklist;
    }
}
