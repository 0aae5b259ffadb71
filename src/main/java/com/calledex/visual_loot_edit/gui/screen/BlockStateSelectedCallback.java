/*
 * Receives a chosen block's registry id with the picked property name and value.
 */
package com.calledex.visual_loot_edit.gui.screen;

import net.minecraft.resources.Identifier;

/**
 * 方块状态选择完成后的回调
 */
@FunctionalInterface
public interface BlockStateSelectedCallback {
    void onSelected(Identifier blockId, String propKey, String propValue);
}
