/*
 * Gives LootTable a method that replaces all of its pools in place with a given list.
 */
package com.calledex.visual_loot_edit.mixin;

import com.calledex.visual_loot_edit.accessor.LootTableAccessor;

import java.util.List;

import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(LootTable.class)
public class LootTableMixin implements LootTableAccessor {
    @Shadow
    @Final
    private List<LootPool> pools;

    @Override
    public void visual_loot_edit$replacePools(List<LootPool> newPools) {
        this.pools.clear();          // 清除原有 pools
        this.pools.addAll(newPools); // 添加自定义 pools
    }
}
