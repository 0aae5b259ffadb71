/*
 * Exercises the server side the way a player would. Each test starts a fresh server and client
 * through TestHost, then sends commands or packets. It then reads the edits folder,
 * blacklists.json, the server's loaded pools, or the client's screen and chat. The shared
 * constants name the dungeon table, its edit file, a one-pool stone table and a one-entry removal
 * list, and ConfigFileTest reuses them. Permission checks repeat an action after restarting with
 * PermissionLevel.ALL and expect nothing to change.
 */
package com.calledex.visual_loot_edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calledex.visual_loot_edit.gui.screen.BlacklistScreen;
import com.calledex.visual_loot_edit.gui.screen.EditScreen;
import com.calledex.visual_loot_edit.gui.screen.MainScreen;
import com.calledex.visual_loot_edit.network.ModNetworking;
import com.calledex.visual_loot_edit.network.packet.RequestBlacklistDataPacket;
import com.calledex.visual_loot_edit.network.packet.RequestLootTableDataPacket;
import com.calledex.visual_loot_edit.network.packet.RequestLootTableListPacket;
import com.calledex.visual_loot_edit.network.packet.ResetLootTablePacket;
import com.calledex.visual_loot_edit.network.packet.SaveLootTablePacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.level.storage.loot.LootPool;

import org.junit.jupiter.api.Test;

/** Jobs 2, 3, 4, 7, 9, 10 and 20: the server's part, through commands and packets as a player sends them. */
class ServerJobsTest {
    static final Identifier DUNGEON = Identifier.fromNamespaceAndPath("minecraft", "chests/simple_dungeon");
    /**
     * This path is relative to TestHost.EDITS and mirrors the id above under
     * data/<namespace>/loot_table/.
     */
    static final String DUNGEON_FILE = "data/minecraft/loot_table/chests/simple_dungeon.json";
    /**
     * A single pool holding one stone item entry; applying it reduces the dungeon to exactly
     * [[minecraft:stone]].
     */
    static final JsonObject STONE_TABLE = JsonParser.parseString(
            "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:stone\"}]}]}")
            .getAsJsonObject();
    /**
     * One removal record: pool 0, entry index 2, and the entry as it was (the dungeon's bread).
     * This is what blacklists.json is expected to hold under the table id after a save.
     */
    static final JsonArray BREAD_REMOVED = JsonParser.parseString(
            "[{\"pool\":0,\"entry\":2,\"original\":{\"type\":\"minecraft:item\",\"name\":\"minecraft:bread\"}}]")
            .getAsJsonArray();

    /**
     * Reduces the server's current table to entry names per pool, so assertions compare plain
     * nested lists.
     */
    private static List<List<String>> dungeonPools() {
        return TestHost.server.getLootTable(DUNGEON).getPools().stream().map(LootPool::entries).toList();
    }

    private static String blacklists() throws Exception {
        return Files.readString(TestHost.EDITS.resolve("blacklists.json"));
    }

    @Test
    void serverStartCreatesItsFoldersAndKeepsPackMcmeta() throws Exception {
        TestHost.start(PermissionLevel.GAMEMASTERS);
        // Starting alone must create the data and backups folders under the edits folder.
        assertTrue(Files.isDirectory(TestHost.EDITS.resolve("data")) && Files.isDirectory(TestHost.EDITS.resolve("backups")));
        assertTrue(Files.readString(TestHost.EDITS.resolve("pack.mcmeta")).contains("pack_format"));
        // The start also writes an empty blacklist object, compared here as exact text.
        assertEquals("{}", blacklists());

        // An edited pack.mcmeta is written so the restart below can show that start keeps an
        // existing file instead of regenerating it.
        Files.writeString(TestHost.EDITS.resolve("pack.mcmeta"), "{\"pack\":{\"description\":\"mine\"}}");
        // Stopping and starting the same server, rather than calling TestHost.start, keeps the
        // edits folder, which TestHost.start deletes.
        TestHost.server.stop();
        TestHost.server.start();
        assertEquals("{\"pack\":{\"description\":\"mine\"}}", Files.readString(TestHost.EDITS.resolve("pack.mcmeta")));
    }

    @Test
    void vleCommandListsTablesForOpsOnly() throws Exception {
        Minecraft client = TestHost.start(PermissionLevel.GAMEMASTERS);
        TestHost.write(DUNGEON_FILE, STONE_TABLE.toString());
        TestHost.write("data/minecraft/loot_table/chests/custom_one.json", STONE_TABLE.toString());
        // The rows below expect [M] on both tables that have an edit file and (1) on the table
        // with a single blacklisted entry; unedited wheat has neither.
        Files.writeString(TestHost.EDITS.resolve("blacklists.json"), "{\"minecraft:chests/simple_dungeon\":" + BREAD_REMOVED + "}");
        // These files are written before a restart, so the markers must come from what the server
        // reads on start.
        TestHost.server.stop();
        TestHost.server.start();

        // Bare vle only replies with its usage line.
        TestHost.command("vle");
        assertEquals(List.of("Usage: /vle gui - opens the loot table editor"), client.chat);
        TestHost.command("vle gui");
        assertInstanceOf(MainScreen.class, client.screen);
        // Each drawn line is the x,y position followed by the text; list rows sit at x 18, 12
        // apart, from y 86.
        List<String> rows = TestHost.screen();
        assertTrue(rows.contains("18,86 minecraft:blocks/wheat"), rows::toString);
        assertTrue(rows.contains("18,98 minecraft:chests/simple_dungeon [M] (1)"), rows::toString);
        assertTrue(rows.contains("18,110 minecraft:chests/custom_one [M]"), rows::toString);

        // This runs with the console's source, which has no player, so the reply is an error line
        // in the server log.
        TestHost.server.getCommands().performPrefixedCommand(TestHost.server.createCommandSourceStack(), "/vle gui");
        assertEquals("This command can only be run by a player.", TestHost.server.consoleLog.get(TestHost.server.consoleLog.size() - 1));

        // After a fresh start as a non-op player the command is unknown to them, so no screen
        // opens.
        client = TestHost.start(PermissionLevel.ALL);
        TestHost.command("vle gui");
        assertNull(client.screen);
        assertTrue(client.chat.get(0).startsWith("Unknown command"), client.chat::toString);
    }

    @Test
    void listRequestOpensTheMainScreen() throws Exception {
        Minecraft client = TestHost.start(PermissionLevel.GAMEMASTERS);
        // Sending the list request directly, without the command, still opens the main screen.
        ModNetworking.sendToServer(new RequestLootTableListPacket());
        assertInstanceOf(MainScreen.class, client.screen);
        assertTrue(TestHost.screen().contains("18,98 minecraft:chests/simple_dungeon"));
    }

    @Test
    void dataRequestOpensTheEditScreenWithTheCurrentJson() throws Exception {
        Minecraft client = TestHost.start(PermissionLevel.GAMEMASTERS);
        // With no edit file, the screen shows the table as loaded, which includes a Diamond entry.
        ModNetworking.sendToServer(new RequestLootTableDataPacket(DUNGEON));
        assertInstanceOf(EditScreen.class, client.screen);
        assertTrue(TestHost.screen().stream().anyMatch(line -> line.endsWith(" Diamond")));

        // Once an edit file exists, the same request returns that file's content, so Stone
        // replaces Diamond.
        TestHost.write(DUNGEON_FILE, STONE_TABLE.toString());
        ModNetworking.sendToServer(new RequestLootTableDataPacket(DUNGEON));
        List<String> lines = TestHost.screen();
        assertTrue(lines.stream().anyMatch(line -> line.endsWith(" Stone")), lines::toString);
        assertFalse(lines.stream().anyMatch(line -> line.endsWith(" Diamond")), lines::toString);

        // Truncated JSON makes loading fail; the player gets the first chat message of this test,
        // which shows the earlier requests sent none.
        TestHost.write(DUNGEON_FILE, "{\"pools\": [");
        ModNetworking.sendToServer(new RequestLootTableDataPacket(DUNGEON));
        assertTrue(client.chat.get(0).contains("Failed to load loot table"), client.chat::toString);
    }

    @Test
    void saveWritesBacksUpReloadsAndConfirms() throws Exception {
        Minecraft client = TestHost.start(PermissionLevel.GAMEMASTERS);
        // A prior edit file exists so the save has something to back up.
        TestHost.write(DUNGEON_FILE, "{\"pools\":[]}");
        // The main screen is opened first so the check that the save closes it means something.
        TestHost.command("vle gui");
        ModNetworking.sendToServer(new SaveLootTablePacket(DUNGEON, STONE_TABLE, BREAD_REMOVED));

        assertEquals(STONE_TABLE.toString(), Files.readString(TestHost.EDITS.resolve(DUNGEON_FILE)));
        // The backup folder is the namespace, then the path with / replaced by _; it must hold
        // exactly one file containing the previous content.
        try (Stream<Path> backups = Files.list(TestHost.EDITS.resolve("backups/minecraft/chests_simple_dungeon"))) {
            assertEquals(List.of("{\"pools\":[]}"), backups.map(p -> {
                try { return Files.readString(p); } catch (Exception e) { throw new AssertionError(e); }
            }).toList());
        }
        assertEquals("{\"minecraft:chests/simple_dungeon\":" + BREAD_REMOVED + "}", blacklists());
        // The server's pools already show the stone table, so the save also reloaded.
        assertEquals(List.of(List.of("minecraft:stone")), dungeonPools());
        assertNull(client.screen);
        assertEquals(List.of("Loot table saved."), client.chat);

        // A restart as a non-op player wipes the edits, and the same save packet then writes
        // nothing.
        TestHost.start(PermissionLevel.ALL);
        ModNetworking.sendToServer(new SaveLootTablePacket(DUNGEON, STONE_TABLE, BREAD_REMOVED));
        assertFalse(Files.exists(TestHost.EDITS.resolve(DUNGEON_FILE)));
    }

    @Test
    void resetDeletesTheEditAndItsBlacklist() throws Exception {
        TestHost.start(PermissionLevel.GAMEMASTERS);
        // An op save creates the edit file and the blacklist entry.
        ModNetworking.sendToServer(new SaveLootTablePacket(DUNGEON, STONE_TABLE, BREAD_REMOVED));

        TestHost.start(PermissionLevel.ALL);
        // The file is rewritten by hand because start cleared it; a non-op reset must leave it in
        // place.
        TestHost.write(DUNGEON_FILE, STONE_TABLE.toString());
        ModNetworking.sendToServer(new ResetLootTablePacket(DUNGEON));
        assertTrue(Files.exists(TestHost.EDITS.resolve(DUNGEON_FILE)));

        TestHost.start(PermissionLevel.GAMEMASTERS);
        // Rewriting the file and reloading applies the stone table, so the reset below has a live
        // override to undo.
        TestHost.write(DUNGEON_FILE, STONE_TABLE.toString());
        TestHost.command("reload");
        ModNetworking.sendToServer(new ResetLootTablePacket(DUNGEON));
        assertFalse(Files.exists(TestHost.EDITS.resolve(DUNGEON_FILE)));
        assertEquals("{}", blacklists());
        // The first pool is back to its three loaded entries, so the reset also reloaded the
        // tables.
        assertEquals(3, dungeonPools().get(0).size());
    }

    @Test
    void blacklistRequestOpensTheBlacklistScreen() throws Exception {
        Minecraft client = TestHost.start(PermissionLevel.GAMEMASTERS);
        ModNetworking.sendToServer(new SaveLootTablePacket(DUNGEON, STONE_TABLE, BREAD_REMOVED));
        // The blacklist request for the table just saved shows the removed bread entry as a pool 0
        // row.
        ModNetworking.sendToServer(new RequestBlacklistDataPacket(DUNGEON));
        assertInstanceOf(BlacklistScreen.class, client.screen);
        assertTrue(TestHost.screen().contains("40,34 Pool 0 - minecraft:bread"), TestHost.screen()::toString);
    }
}
