/*
 * Loads the mod without supplying a config file. It checks that default common config values are
 * written to disk and read by ModConfig, and that exactly the expected payload ids are registered
 * in each direction.
 */
package com.calledex.visual_loot_edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calledex.visual_loot_edit.config.ModConfig;

import java.nio.file.Files;
import java.util.stream.Collectors;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

/** Job 1: the host loads the mod from its neoforge.mods.toml and @Mod class. */
class ModLoadTest {
    @Test
    void loadingRegistersConfigAndPayloads() throws Exception {
        TestHost.load(null);

        // The file is read back from disk to show that the defaults were written out, not only
        // held in memory.
        String toml = Files.readString(TestHost.GAME_DIR.resolve("config/visual_loot_edit-common.toml"));
        assertTrue(toml.contains("autoReload = true") && toml.contains("enableBackup = true"), toml);
        assertTrue(ModConfig.AUTO_RELOAD.get() && ModConfig.ENABLE_BACKUP.get());

        // The paths are compared as one sorted string, so an added, missing or renamed payload
        // fails here.
        assertEquals("[request_blacklist_data, request_loot_table_data, request_loot_table_list, reset_loot_table, save_loot_table]",
                names(PayloadRegistrar.TO_SERVER.keySet()));
        assertEquals("[blacklist_data_response, loot_table_data_response, loot_table_list_response, reload_confirm]",
                names(PayloadRegistrar.TO_CLIENT.keySet()));
    }

    /**
     * peek asserts that each id is in the mod's namespace while the stream maps it to its path;
     * sorting makes the string independent of set order.
     */
    private static String names(java.util.Set<Identifier> ids) {
        return ids.stream().peek(id -> assertEquals(VisualLootEdit.MODID, id.getNamespace()))
                .map(Identifier::getPath).sorted().collect(Collectors.toList()).toString();
    }
}
