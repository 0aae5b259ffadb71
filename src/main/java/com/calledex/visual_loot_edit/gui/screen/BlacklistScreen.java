/*
 * Lists the loot entries held in the edit model's blacklist, one row per entry with an item icon,
 * a "Pool N - name" label and a Restore button. Restoring rebuilds an EditableLootTable.Entry from
 * the stored original JSON, appends it to its pool and drops it from the blacklist. rebuildWidgets
 * then reruns init so the buttons line up with the shifted rows. init, render, the wheel and
 * scrollbar clicks all share scrollOffset, and each recomputes the visible row count from the
 * screen height and clamps the offset. Save serialises the model and sends it with the remaining
 * blacklist to the server.
 */
package com.calledex.visual_loot_edit.gui.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calledex.visual_loot_edit.gui.model.EditableLootTable;
import com.calledex.visual_loot_edit.network.ModNetworking;
import com.calledex.visual_loot_edit.network.packet.SaveLootTablePacket;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 黑名单管理界面：显示移除的条目，可恢复或保存。
 */
public class BlacklistScreen extends Screen {

    /**
     * Shown in the title and sent in the save packet to name the table being written.
     */
    private final Identifier tableId;
    private final EditableLootTable editModel;
    private final Screen parent;
    /**
     * Each element is a JSON object with an int "pool" and an "original" object holding the
     * removed entry; restore removes from this array and save sends whatever is left.
     */
    private JsonArray blacklist;

    // 滚动
    private int scrollOffset = 0;

    // 布局常量
    private static final int ITEM_HEIGHT = 24;
    /**
     * Rows start 30px from the top and stop 35px above the bottom, where the Back and Save buttons
     * sit on one line.
     */
    private static final int TOP_OFFSET = 30;
    private static final int BOTTOM_BUTTON_HEIGHT = 35;

    public BlacklistScreen(Identifier tableId, EditableLootTable editModel, Screen parent) {
        super(Component.translatable("visual_loot_edit.gui.blacklist.title", tableId.toString()));
        this.tableId = tableId;
        this.editModel = editModel;
        this.parent = parent;
        this.blacklist = editModel.getBlacklist();
    }

    @Override
    protected void init() {
        super.init();
        int left = 20;
        int top = TOP_OFFSET;

        // 清除现有控件，避免重复添加
        this.clearWidgets();

        // 计算可见项
        int maxVisible = (height - BOTTOM_BUTTON_HEIGHT - TOP_OFFSET) / ITEM_HEIGHT;
        // With height 240, maxVisible is (240 - 35 - 30) / 24 = 7, so 10 entries give maxScroll 3;
        // re-clamping here keeps the offset valid after a restore shortens the list.
        int maxScroll = Math.max(0, blacklist.size() - maxVisible);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        // 添加条目控件
        for (int i = 0; i < maxVisible; i++) {
            int idx = scrollOffset + i;
            if (idx >= blacklist.size()) break;

            JsonObject entry = blacklist.get(idx).getAsJsonObject();
            int pool = entry.get("pool").getAsInt();
            JsonObject original = entry.getAsJsonObject("original");
            String itemName = original.has("name") ? original.get("name").getAsString() : "unknown";

            int y = top + i * ITEM_HEIGHT;

            // 恢复按钮
            int index = idx;
            // Each button captures its own row's list index, and restore shifts later entries up,
            // so rebuildWidgets must rerun init to pair every button with its new row.
            this.addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.blacklist.restore"), button -> {
                restore(index);
                rebuildWidgets();
            }).pos(left + 200, y).size(60, 20).build());
        }

        // 底部按钮栏
        int bottomY = height - BOTTOM_BUTTON_HEIGHT;
        // Back only switches screens; restored entries are already in the edit model, but nothing
        // reaches the server until Save.
        this.addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.blacklist.back"), button ->
                Minecraft.getInstance().setScreen(parent)
        ).pos(left, bottomY).size(100, 20).build());

        // Save sends the packet and leaves this screen open.
        this.addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.edit.save"), button ->
                save()
        ).pos(left + 110, bottomY).size(60, 20).build());
    }

    private void restore(int index) {
        // An index past the end is ignored, so a stale button cannot remove the wrong entry.
        if (index < blacklist.size()) {
            JsonObject obj = blacklist.get(index).getAsJsonObject();
            int poolIdx = obj.get("pool").getAsInt();
            JsonObject original = obj.getAsJsonObject("original");

            // 将条目重新加入当前模型
            EditableLootTable.Entry entry = new EditableLootTable.Entry();
            entry.raw = original;
            // "type" is read without a presence check, so every stored original must carry it.
            entry.type = original.get("type").getAsString();
            if (original.has("name")) entry.name = original.get("name").getAsString();
            // A missing weight restores as 1 rather than failing.
            entry.weight = original.has("weight") ? original.get("weight").getAsInt() : 1;
            // Quality, functions, conditions and the set_count range come from the stored original,
            // as EditableLootTable.parse takes them, so toJson does not write defaults over them.
            if (original.has("quality")) entry.quality = original.get("quality").getAsInt();
            if (original.has("functions")) entry.functions = original.getAsJsonArray("functions");
            if (original.has("conditions")) entry.conditions = original.getAsJsonArray("conditions");
            editModel.extractSetCountRange(entry.functions, entry);
            entry.isOriginal = true;

            // The entry goes back into the pool it was removed from, picked by the stored pool
            // index.
            if (poolIdx < editModel.pools.size()) {
                editModel.pools.get(poolIdx).entries.add(entry);
            }
            blacklist.remove(index);
            // rebuildWidgets 在调用处
        }
    }

    private void save() {
        // 重新构建 JSON，然后保存
        JsonObject newJson = editModel.toJson();
        // The model's JSON and the blacklist go out in one packet, so the server gets both the
        // restored entries and the remaining removed ones.
        ModNetworking.sendToServer(new SaveLootTablePacket(tableId, newJson, blacklist));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Title is centred at y 10, above the first row at TOP_OFFSET.
        graphics.drawCenteredString(this.font, title, width / 2, 10, 0xFF00FF00);

        int left = 20;
        int top = TOP_OFFSET;
        int maxVisible = (height - BOTTOM_BUTTON_HEIGHT - TOP_OFFSET) / ITEM_HEIGHT;

        // 绘制条目图标和文本
        for (int i = 0; i < maxVisible; i++) {
            int idx = scrollOffset + i;
            if (idx >= blacklist.size()) break;

            JsonObject entry = blacklist.get(idx).getAsJsonObject();
            int pool = entry.get("pool").getAsInt();
            JsonObject original = entry.getAsJsonObject("original");
            String itemName = original.has("name") ? original.get("name").getAsString() : "unknown";

            int y = top + i * ITEM_HEIGHT;
            // 渲染物品图标
            Identifier itemId = Identifier.tryParse(itemName);
            // The stored name is treated as an item id; names that match no registered item,
            // including the "unknown" fallback, show a barrier icon.
            Optional<Holder.Reference<Item>> itemRef = BuiltInRegistries.ITEM.get(itemId);
            ItemStack stack = itemRef.map(ref -> new ItemStack(ref.value()))
                    .orElse(new ItemStack(Items.BARRIER));
            graphics.renderItem(stack, left, y);

            // 渲染文本
            graphics.drawString(this.font, Component.literal("Pool " + pool + " - " + itemName), left + 20, y + 4, 0xFF00FF00);
        }

        // 绘制滚动条
        int total = blacklist.size();
        // The bar is drawn only when entries overflow, which keeps maxScroll at least 1 for the
        // division below.
        if (total > maxVisible) {
            int barX = width - 6;
            int barTop = TOP_OFFSET;
            int barBottom = height - BOTTOM_BUTTON_HEIGHT;
            int barHeight = barBottom - barTop;
            graphics.fill(barX, barTop, barX + 4, barBottom, 0xFF333333);

            float ratio = (float) maxVisible / total;
            // With barHeight 175, 7 visible of 14 entries the handle is 87px; at scrollOffset 7 of
            // maxScroll 7 it sits at 30 + (175 - 87) = 118.
            int handleHeight = Math.max(8, (int) (barHeight * ratio));
            int maxScroll = Math.max(0, total - maxVisible);
            int handleY = barTop + (int) ((barHeight - handleHeight) * ((float) scrollOffset / maxScroll));
            graphics.fill(barX, handleY, barX + 4, handleY + handleHeight, 0xFFAAAAAA);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxVisible = (height - BOTTOM_BUTTON_HEIGHT - TOP_OFFSET) / ITEM_HEIGHT;
        int maxScroll = Math.max(0, blacklist.size() - maxVisible);
        if (maxScroll > 0) {
            // One row per unit of wheel delta, wheel up decreasing the offset; rebuilding
            // afterwards moves the Restore buttons to the new rows.
            scrollOffset -= (int) scrollY;
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            // 重建控件以更新位置
            rebuildWidgets();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // 滚动条点击
        int maxVisible = (height - BOTTOM_BUTTON_HEIGHT - TOP_OFFSET) / ITEM_HEIGHT;
        int total = blacklist.size();
        if (total > maxVisible) {
            int barX = width - 6;
            // The hit box is the 4px bar strip between the list top and the button bar.
            if (mouseX >= barX && mouseX <= barX + 4 && mouseY >= TOP_OFFSET && mouseY <= height - BOTTOM_BUTTON_HEIGHT) {
                int barHeight = height - BOTTOM_BUTTON_HEIGHT - TOP_OFFSET;
                float ratio = (float) (mouseY - TOP_OFFSET) / barHeight;
                int maxScroll = Math.max(0, total - maxVisible);
                // A click maps linearly onto the offset: 100px down a 200px bar with maxScroll 10
                // gives offset 5.
                scrollOffset = (int) (ratio * maxScroll);
                scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
                rebuildWidgets();
                return true;
            }
        }
        return super.mouseClicked(event, isDoubleClick);
    }
}
