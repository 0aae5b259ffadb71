/*
 * Writes a common config that sets autoReload and enableBackup to false, then saves the dungeon
 * table as an op. It checks that the edit file is still written, but that no backup folder appears
 * and the loaded pools stay as they were.
 */
package com.calledex.visual_loot_edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.calledex.visual_loot_edit.network.ModNetworking;
import com.calledex.visual_loot_edit.network.packet.SaveLootTablePacket;

import java.nio.file.Files;

import net.minecraft.server.permissions.PermissionLevel;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 9: the values in the config file are what the mod reads; false turns backup and reload off. */
class ConfigFileTest {
    @Test
    void savingWithBackupAndReloadOff() throws Exception {
        // The toml is written before the mod loads, so these two false values are what the config
        // reads.
        TestHost.load("autoReload = false\nenableBackup = false\n");
        TestHost.start(PermissionLevel.GAMEMASTERS);
        // The pools are captured before the save, so the last assertion can show that the save
        // triggered no reload.
        var pools = TestHost.server.getLootTable(ServerJobsTest.DUNGEON).getPools();
        // An existing edit file gives the save something that a backup would have copied.
        TestHost.write(ServerJobsTest.DUNGEON_FILE, "{\"pools\":[]}");

        ModNetworking.sendToServer(new SaveLootTablePacket(ServerJobsTest.DUNGEON, ServerJobsTest.STONE_TABLE,
                ServerJobsTest.BREAD_REMOVED));
        assertEquals(ServerJobsTest.STONE_TABLE.toString(),
                Files.readString(TestHost.EDITS.resolve(ServerJobsTest.DUNGEON_FILE)));
        // With backups off, even the namespace folder under backups is never created.
        assertFalse(Files.exists(TestHost.EDITS.resolve("backups/minecraft")));
        assertEquals(pools, TestHost.server.getLootTable(ServerJobsTest.DUNGEON).getPools());
    }
}
