/*
 * Defines two boolean options, autoReload and enableBackup, on one NeoForge config spec built in a
 * static initializer; both default to true.
 */
package com.calledex.visual_loot_edit.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Mod configuration specification.
 */
public class ModConfig {

    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.BooleanValue AUTO_RELOAD;
    public static final ModConfigSpec.BooleanValue ENABLE_BACKUP;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        AUTO_RELOAD = builder
                .comment("Automatically reload datapacks after saving loot table edits.")
                .define("autoReload", true);

        ENABLE_BACKUP = builder
                .comment("Create a backup of the previous loot table before overwriting.")
                .define("enableBackup", true);

        // The spec holds only the values defined before build, so new options must be defined
        // above this line.
        SPEC = builder.build();
    }
}
