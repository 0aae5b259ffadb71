/*
 * Stores per-loot-table edits as JSON files under a config folder, laid out as
 * namespace/loot_table/path.json, and keeps a shared blacklist in one file through a static
 * BlacklistManager. init must run first: it creates the folders, seeds pack.mcmeta and the
 * blacklist file, and loads the blacklist. The response builders read a table from its custom file
 * when one exists and otherwise from the server's resource manager; the list builder merges ids
 * from both sources. save and resetTable change the custom file and the blacklist, persist the
 * blacklist, and may trigger a reload.
 */
package com.calledex.visual_loot_edit.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calledex.visual_loot_edit.VisualLootEdit;
import com.calledex.visual_loot_edit.config.ModConfig;
import com.calledex.visual_loot_edit.network.packet.BlacklistDataResponsePacket;
import com.calledex.visual_loot_edit.network.packet.LootTableDataResponsePacket;
import com.calledex.visual_loot_edit.network.packet.LootTableListResponsePacket;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.loading.FMLPaths;

public class EditDataManager {

    /**
     * Every path is resolved once, at class load, under the loader's config folder.
     */
    private static final Path CONFIG_DIR = FMLPaths.CONFIGDIR.get().resolve("visual_loot_edit");
    private static final Path DATA_DIR = CONFIG_DIR.resolve("data");
    private static final Path BLACKLIST_FILE = CONFIG_DIR.resolve("blacklists.json");
    private static final Path BACKUP_DIR = CONFIG_DIR.resolve("backups");
    /**
     * One instance is shared by all methods: init loads it, save and resetTable change it, and
     * both rewrite BLACKLIST_FILE after each change.
     */
    private static final BlacklistManager blacklistManager = new BlacklistManager();

    public static void init(MinecraftServer server) {
        VisualLootEdit.LOGGER.debug("Initializing EditDataManager...");
        try {
            // createDirectories also creates CONFIG_DIR as a parent and does nothing for folders
            // that already exist, so the file writes below have a folder to land in.
            Files.createDirectories(DATA_DIR);
            Files.createDirectories(BACKUP_DIR);

            // 生成 pack.mcmeta
            Path mcmeta = CONFIG_DIR.resolve("pack.mcmeta");
            // The file is written only when absent, so an existing file, edited or not, is kept.
            if (!Files.exists(mcmeta)) {
                String mcmetaContent = """
                        {"pack":{"description":"Visual Loot Edit custom data","pack_format":48}}""";
                Files.writeString(mcmeta, mcmetaContent);
                VisualLootEdit.LOGGER.debug("Created pack.mcmeta");
            }

            // Seeds an empty JSON object so that load always finds a file on first run.
            if (!Files.exists(BLACKLIST_FILE)) {
                Files.writeString(BLACKLIST_FILE, "{}");
            }
            blacklistManager.load(BLACKLIST_FILE);

            VisualLootEdit.LOGGER.debug("EditDataManager initialized. Data dir: {}", DATA_DIR);
        } catch (IOException e) {
            // The error is only logged, and init returns normally either way.
            VisualLootEdit.LOGGER.error("Failed to init EditDataManager", e);
        }
    }

    public static void cleanup() {
        VisualLootEdit.LOGGER.debug("EditDataManager cleanup.");
    }

    /**
     * Returns null on any exception, including a custom file whose top level is not a JSON object.
     */
    public static BlacklistDataResponsePacket createBlacklistResponse(MinecraftServer server, Identifier id) {
        VisualLootEdit.LOGGER.debug("Creating blacklist response for {}", id);
        try {
            Path customPath = getConfigPath(id);
            JsonObject currentJson;
            if (Files.exists(customPath)) {
                currentJson = JsonParser.parseString(Files.readString(customPath)).getAsJsonObject();
            } else {
                currentJson = loadOriginalJsonFromResources(server, id);
            }
            JsonArray blacklist = blacklistManager.getBlacklistAsJson(id);
            VisualLootEdit.LOGGER.debug("Blacklist response for {}: {} blacklist entries", id, blacklist.size());
            return new BlacklistDataResponsePacket(id, currentJson, blacklist != null ? blacklist : new JsonArray());
        } catch (Exception e) {
            VisualLootEdit.LOGGER.warn("Failed to create blacklist data for {}: {}", id, e.getMessage());
            return null;
        }
    }

    public static LootTableListResponsePacket createLootListResponse(MinecraftServer server) {
        VisualLootEdit.LOGGER.debug("Building loot table list...");
        // Insertion order puts resource ids first, and the set drops a custom file's id when the
        // same table also exists as a resource.
        Set<Identifier> allIds = new LinkedHashSet<>();
        try {
            ResourceManager rm = server.getResourceManager();
            // Keys keep the folder prefix and suffix, e.g. minecraft:loot_table/chests/x.json.
            Map<Identifier, Resource> resources = rm.listResources("loot_table", rl -> rl.getPath().endsWith(".json"));
            for (Map.Entry<Identifier, Resource> entry : resources.entrySet()) {
                Identifier resourceId = entry.getKey();
                String path = resourceId.getPath();
                if (path.startsWith("loot_table/") && path.endsWith(".json")) {
                    // Trims the example to minecraft:chests/x, the form that getConfigPath and
                    // loadOriginalJsonFromResources expect.
                    path = path.substring("loot_table/".length(), path.length() - ".json".length());
                    allIds.add(Identifier.fromNamespaceAndPath(resourceId.getNamespace(), path));
                }
            }

            if (Files.exists(DATA_DIR)) {
                // The walk holds directory handles open until its stream is closed.
                try (Stream<Path> files = Files.walk(DATA_DIR)) {
                    files
                            .filter(Files::isRegularFile)
                            .filter(p -> p.toString().endsWith(".json"))
                            .forEach(p -> {
                                Path relative = DATA_DIR.relativize(p);
                                // A file directly under DATA_DIR has no namespace folder and is
                                // skipped.
                                if (relative.getNameCount() >= 2) {
                                    String ns = relative.getName(0).toString();
                                    Path restPath = relative.subpath(1, relative.getNameCount());
                                    // Backslashes become slashes so that ids built on Windows
                                    // match resource ids.
                                    String rest = restPath.toString().replace('\\', '/');
                                    // Trace: DATA_DIR/mymod/loot_table/blocks/x.json gives ns
                                    // mymod and rest loot_table/blocks/x.json, which becomes
                                    // blocks/x, giving mymod:blocks/x. Without a loot_table folder
                                    // the rest is kept as it is.
                                    if (rest.startsWith("loot_table/")) {
                                        rest = rest.substring("loot_table/".length());
                                    }
                                    if (rest.endsWith(".json")) {
                                        rest = rest.substring(0, rest.length() - ".json".length());
                                    }
                                    // Any exception thrown during the walk reaches the outer
                                    // catch, so one bad file makes the whole method return null.
                                    allIds.add(Identifier.fromNamespaceAndPath(ns, rest));
                                }
                            });
                }
            }
        } catch (Exception e) {
            VisualLootEdit.LOGGER.warn("Failed to build loot table list: {}", e.getMessage());
            return null;
        }

        List<LootTableListResponsePacket.LootTableSummary> summaries = new ArrayList<>();
        for (Identifier id : allIds) {
            // modified is true exactly when a custom file exists for the id.
            boolean modified = Files.exists(getConfigPath(id));
            int blackCount = blacklistManager.getBlacklist(id).size();
            summaries.add(new LootTableListResponsePacket.LootTableSummary(id, modified, blackCount));
        }
        VisualLootEdit.LOGGER.debug("Loot table list built: {} entries", summaries.size());
        return new LootTableListResponsePacket(summaries);
    }

    /**
     * Unlike createBlacklistResponse, this also sends the resource copy as the original. With no
     * custom file, the current and original objects are two separate parses of the same resource.
     * It catches Throwable, so errors also map to null.
     */
    public static LootTableDataResponsePacket createLootTableDataResponse(MinecraftServer server, Identifier id) {
        VisualLootEdit.LOGGER.debug("Creating edit data response for {}", id);
        try {
            Path customPath = getConfigPath(id);
            JsonObject currentJson;
            if (Files.exists(customPath)) {
                currentJson = JsonParser.parseString(Files.readString(customPath)).getAsJsonObject();
                VisualLootEdit.LOGGER.debug("Loaded current JSON from custom file: {}", customPath);
            } else {
                currentJson = loadOriginalJsonFromResources(server, id);
                VisualLootEdit.LOGGER.debug("Loaded current JSON from resources.");
            }
            JsonArray blacklist = blacklistManager.getBlacklistAsJson(id);
            JsonObject originalJson = loadOriginalJsonFromResources(server, id);
            return new LootTableDataResponsePacket(id, currentJson, originalJson, blacklist != null ? blacklist : new JsonArray());
        } catch (Throwable t) {
            VisualLootEdit.LOGGER.error("Failed to create loot table data response for {}", id, t);
            return null;
        }
    }

    /**
     * Maps an id back to its resource, e.g. minecraft:chests/x becomes
     * minecraft:loot_table/chests/x.json. A missing resource or a read failure gives an empty
     * object rather than null.
     */
    private static JsonObject loadOriginalJsonFromResources(MinecraftServer server, Identifier lootTableId) {
        Identifier resourceId = Identifier.fromNamespaceAndPath(
                lootTableId.getNamespace(),
                "loot_table/" + lootTableId.getPath() + ".json"
        );
        Optional<Resource> optResource = server.getResourceManager().getResource(resourceId);
        if (optResource.isEmpty()) {
            VisualLootEdit.LOGGER.warn("Original resource not found: {}", resourceId);
            return new JsonObject();
        }
        Resource resource = optResource.get();
        try (InputStream is = resource.open()) {
            // Parse failures are not IOException, so they pass to the caller's catch.
            JsonObject obj = JsonParser.parseReader(new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
            VisualLootEdit.LOGGER.debug("Successfully loaded original JSON for {}", lootTableId);
            return obj;
        } catch (IOException e) {
            VisualLootEdit.LOGGER.warn("Could not load original loot table from resources: {} ({})", lootTableId, e.getMessage());
            return new JsonObject();
        }
    }

    /**
     * Returns null on success or the exception's message on failure. The steps run as backup,
     * write, blacklist, reload; a failure partway leaves the earlier steps done.
     */
    public static String save(MinecraftServer server, Identifier id, JsonObject newTableJson, JsonArray blacklist) {
        VisualLootEdit.LOGGER.debug("Saving loot table {}...", id);
        try {
            if (ModConfig.ENABLE_BACKUP.get()) {
                Path currentFile = getConfigPath(id);
                if (Files.exists(currentFile)) {
                    // Slashes in the path are flattened, e.g. minecraft:chests/x becomes
                    // backups/minecraft/chests_x/<millis>.json, giving one folder per table with
                    // one timestamped copy per save.
                    Path backup = BACKUP_DIR.resolve(id.getNamespace() + "/" + id.getPath().replace('/', '_') + "/" + System.currentTimeMillis() + ".json");
                    Files.createDirectories(backup.getParent());
                    // REPLACE_EXISTING covers two saves of the same table within the same
                    // millisecond.
                    Files.copy(currentFile, backup, StandardCopyOption.REPLACE_EXISTING);
                    VisualLootEdit.LOGGER.debug("Backup created at {}", backup);
                }
            }

            Path tablePath = getConfigPath(id);
            Files.createDirectories(tablePath.getParent());
            // Overwrites the whole file with compact JSON.
            Files.writeString(tablePath, newTableJson.toString());
            VisualLootEdit.LOGGER.debug("Written custom JSON to {}", tablePath);

            blacklistManager.updateBlacklist(id, blacklist);
            // The whole blacklist file is rewritten, covering every table and not only this id.
            blacklistManager.save(BLACKLIST_FILE);
            VisualLootEdit.LOGGER.debug("Blacklist updated ({} entries).", blacklist.size());

            if (ModConfig.AUTO_RELOAD.get()) {
                VisualLootEdit.LOGGER.debug("Auto reload triggered.");
                // The reload is queued on the server thread through execute, not run inside this
                // call.
                server.execute(() -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "reload"));
            }
            return null;
        } catch (Exception e) {
            VisualLootEdit.LOGGER.error("Failed to save loot table {}: {}", id, e.getMessage());
            return e.getMessage();
        }
    }

    /**
     * Unlike save, this makes no backup and runs the reload directly on the calling thread. Only
     * IOException is caught here.
     */
    public static void resetTable(MinecraftServer server, Identifier id) {
        VisualLootEdit.LOGGER.debug("Resetting loot table {}...", id);
        try {
            boolean deleted = Files.deleteIfExists(getConfigPath(id));
            VisualLootEdit.LOGGER.debug("Custom file deleted: {}", deleted);
            blacklistManager.removeBlacklist(id);
            blacklistManager.save(BLACKLIST_FILE);
            if (ModConfig.AUTO_RELOAD.get()) {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "reload");
            }
        } catch (IOException e) {
            VisualLootEdit.LOGGER.error("Failed to reset " + id, e);
        }
    }

    /**
     * Example: minecraft:chests/x maps to DATA_DIR/minecraft/loot_table/chests/x.json, the layout
     * that the walk in createLootListResponse parses back into an id.
     */
    private static Path getConfigPath(Identifier id) {
        return DATA_DIR.resolve(id.getNamespace())
                .resolve("loot_table")
                .resolve(id.getPath() + ".json");
    }

    /**
     * Returns the input itself for a null or empty blacklist; otherwise it edits a deep copy, so
     * the input stays unchanged. Each blacklist item needs integer "pool" and "entry" fields. An
     * index past the end, or a pool without entries, is skipped.
     */
    private static JsonObject applyBlacklist(JsonObject original, JsonArray blacklist) {
        if (blacklist == null || blacklist.isEmpty()) return original;
        JsonObject copy = original.deepCopy();
        if (!copy.has("pools")) return copy;
        JsonArray poolsArr = copy.getAsJsonArray("pools");

        for (JsonElement blEntry : blacklist) {
            JsonObject bl = blEntry.getAsJsonObject();
            int poolIdx = bl.get("pool").getAsInt();
            int entryIdx = bl.get("entry").getAsInt();
            if (poolIdx >= poolsArr.size()) continue;
            JsonObject pool = poolsArr.get(poolIdx).getAsJsonObject();
            if (!pool.has("entries")) continue;
            JsonArray entries = pool.getAsJsonArray("entries");
            if (entryIdx >= entries.size()) continue;
            // Each removal shifts the later entries of that pool down by one before the next
            // blacklist item is applied.
            entries.remove(entryIdx);
            VisualLootEdit.LOGGER.debug("Removed blacklisted entry: pool {}, index {}", poolIdx, entryIdx);

        }
        return copy;
    }

}
