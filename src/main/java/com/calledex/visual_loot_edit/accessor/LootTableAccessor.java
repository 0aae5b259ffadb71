package com.calledex.visual_loot_edit.accessor;

import java.util.List;

import net.minecraft.world.level.storage.loot.LootPool;

/**
 * Mixin accessor interface for modifying loot table pools.
 */
public interface LootTableAccessor {

    /**
     * Replaces all pools in this loot table.
     *
     * @param pools the new pool list
     */
    void visual_loot_edit$replacePools(List<LootPool> pools);
}
