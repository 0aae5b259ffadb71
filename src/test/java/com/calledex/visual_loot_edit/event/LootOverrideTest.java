/*
 * Checks that edit files under TestHost.EDITS replace a table's pools whenever loot tables load.
 * It covers /reload, a reload with no current server set, and a fresh server start reading a file
 * written back by hand. A file that fails to decode, or that has no pools, leaves the table as
 * loaded. pools reduces a table to entry names per pool so lists compare directly.
 */
package com.calledex.visual_loot_edit.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calledex.visual_loot_edit.TestHost;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.level.storage.loot.LootPool;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** Job 5: an edited table's pools replace the loaded ones when loot tables load. */
class LootOverrideTest {
    private static final Identifier DUNGEON = Identifier.fromNamespaceAndPath("minecraft", "chests/simple_dungeon");
    private static final Identifier WHEAT = Identifier.fromNamespaceAndPath("minecraft", "blocks/wheat");
    /**
     * The prefix for minecraft loot table files inside the edits folder.
     */
    private static final String FOLDER = "data/minecraft/loot_table/";

    private static List<List<String>> pools(Identifier id) {
        return TestHost.server.getLootTable(id).getPools().stream().map(LootPool::entries).toList();
    }

    @Test
    void customPoolsReplaceTheTableOnStartAndReload() throws Exception {
        TestHost.start(PermissionLevel.GAMEMASTERS);
        // Before any edit, the example pack's dungeon has two pools.
        List<List<String>> loaded = pools(DUNGEON);
        assertEquals(List.of(List.of("minecraft:diamond", "minecraft:iron_ingot", "minecraft:bread"),
                List.of("minecraft:gold_ingot", "minecraft:wheat")), loaded);

        TestHost.write(FOLDER + "chests/simple_dungeon.json",
                "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:stone\"}]}]}");
        // The reload picks up the file written just above.
        TestHost.command("reload");
        assertEquals(List.of(List.of("minecraft:stone")), pools(DUNGEON));

        // A world's first load runs before its server is current.
        ServerLifecycleHooks.setCurrentServer(null);
        // Reloading with the current server cleared must still apply the edit, so the override
        // cannot rely on ServerLifecycleHooks returning a server.
        TestHost.server.reloadResources();
        assertEquals(List.of(List.of("minecraft:stone")), pools(DUNGEON));

        // The same file is applied again when the next server starts.
        String edit = java.nio.file.Files.readString(TestHost.EDITS.resolve(FOLDER + "chests/simple_dungeon.json"));
        // start deletes the edits folder, so the saved text is written back before reloading.
        TestHost.start(PermissionLevel.GAMEMASTERS);
        TestHost.write(FOLDER + "chests/simple_dungeon.json", edit);
        TestHost.command("reload");
        assertEquals(List.of(List.of("minecraft:stone")), pools(DUNGEON));
    }

    @Test
    void undecodableOrPoollessFilesLeaveTheTableAsLoaded() throws Exception {
        TestHost.start(PermissionLevel.GAMEMASTERS);
        List<List<String>> dungeon = pools(DUNGEON);
        List<List<String>> wheat = pools(WHEAT);
        TestHost.write(FOLDER + "chests/simple_dungeon.json",
                "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:no_such_item\"}]}]}");
        // This wheat file has a type but no pools key.
        TestHost.write(FOLDER + "blocks/wheat.json", "{\"type\":\"minecraft:block\"}");
        TestHost.command("reload");
        // Neither bad file changes its table.
        assertEquals(dungeon, pools(DUNGEON));
        assertEquals(wheat, pools(WHEAT));
    }
}
