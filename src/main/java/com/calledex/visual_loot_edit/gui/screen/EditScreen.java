/*
 * Lets the player edit one loot table's pools on the client and send the result to the server. The
 * constructor wraps the current and original JSON and the blacklist in an EditableLootTable; init
 * either shows a single return button when there are no pools or calls rebuildWidgets, which
 * recreates every box and button from that model. Text boxes write back through saveCurrentValues,
 * render draws icons, names, headers and the scrollbar over the widgets, and save serializes the
 * model and sends it with the blacklist. selectedPool, scrollOffset and maxScroll are shared by
 * building, drawing and scrolling, so each input change ends in a rebuild.
 */
package com.calledex.visual_loot_edit.gui.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calledex.visual_loot_edit.gui.model.EditableLootTable;
import com.calledex.visual_loot_edit.network.ModNetworking;
import com.calledex.visual_loot_edit.network.packet.SaveLootTablePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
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
 * 掉落表编辑大屏幕
 */
public class EditScreen extends Screen {

    /**
     * Shown in the title and handed to the child screens and the save packet.
     */
    private final Identifier tableId;
    private final Screen parentScreen;
    /**
     * Single source of truth for pools and entries; widgets are rebuilt from it rather than
     * holding state of their own.
     */
    private EditableLootTable editModel;
    /**
     * Index into editModel.pools; every tab click resets scrollOffset along with it.
     */
    private int selectedPool = 0;

    // 当前池的编辑控件
    private EditBox rollsInput;
    private EditBox bonusRollsInput;
    /**
     * These three lists run in parallel: position k in weightBoxes, countBoxes and
     * weightBoxEntryIndices belongs to the same visible row, and the index list maps that row back
     * to its entry, since off-screen entries get no boxes.
     */
    private final List<EditBox> weightBoxes = new ArrayList<>();
    private final List<EditBox> countBoxes = new ArrayList<>();
    private final List<Integer> weightBoxEntryIndices = new ArrayList<>();
    /**
     * The same array is given to the model and to the save packet, and deleteEntry appends to it,
     * so all three see one list.
     */
    private JsonArray blacklist;
    /**
     * Pixels the entry list is shifted up, kept between 0 and maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Recomputed on each rebuild from the entry count and the list area height.
     */
    private int maxScroll = 0;

    // 布局常量
    private static final int CONTENT_LEFT = 20;
    /**
     * Width of the hover highlight; the scrollbar sits 2 pixels to its right.
     */
    private static final int CONTENT_WIDTH = 380;
    private static final int TITLE_Y = 8;
    private static final int POOL_TAB_Y = 28;
    private static final int POOL_ROW_Y = 52;
    private static final int ENTRY_HEADER_Y = 78;
    /**
     * Row i is drawn at ENTRY_LIST_Y + i * ENTRY_HEIGHT - scrollOffset.
     */
    private static final int ENTRY_LIST_Y = 96;
    private static final int ENTRY_HEIGHT = 22;
    private static final int BOTTOM_BUTTON_Y_OFFSET = 30;
    /**
     * Column offsets are added to CONTENT_LEFT; names get COL_WEIGHT - COL_NAME - 4 = 134 pixels.
     */
    private static final int COL_ICON = 0;
    private static final int COL_NAME = 22;
    private static final int COL_WEIGHT = 160;
    private static final int COL_COUNT = 215;
    private static final int COL_GEAR = 275;
    private static final int COL_DELETE = 310;
    private static final int COL_DELETE_WIDTH = 40;
    private static final int GEAR_WIDTH = 20;

    /**
     * 构造编辑屏幕
     * @param tableId 掉落表ID
     * @param currentJson 当前的JSON数据
     * @param originalJson 原始的JSON数据
     * @param blacklist 黑名单数据
     * @param parentScreen 父屏幕
     */
    public EditScreen(Identifier tableId, JsonObject currentJson, JsonObject originalJson, JsonArray blacklist, Screen parentScreen) {
        super(Component.translatable("visual_loot_edit.gui.edit.title", tableId.toString()));
        this.tableId = tableId;
        this.blacklist = blacklist;
        this.parentScreen = parentScreen;
        // Model is built from both JSON objects and the shared blacklist.
        this.editModel = new EditableLootTable(tableId, currentJson, originalJson, blacklist);
    }

    @Override
    protected void init() {
        super.init();

        // Without pools only a back button is added, and render later stops after drawing the
        // headers.
        if (editModel == null || editModel.pools.isEmpty()) {
            int centerX = this.width / 2;
            this.addRenderableWidget(Button.builder(
                            Component.translatable("visual_loot_edit.message.load_failed", "Loot table structure error"),
                            b -> Minecraft.getInstance().setScreen(parentScreen))
                    .pos(centerX - 100, this.height / 2 - 10).size(200, 20).build());
            return;
        }

        rebuildWidgets();
    }

    @Override
    protected void rebuildWidgets() {
        // Clearing the lists together with the widgets keeps saveCurrentValues from reading boxes
        // that are no longer on screen.
        this.clearWidgets();
        weightBoxes.clear();
        countBoxes.clear();
        weightBoxEntryIndices.clear();

        // With a screen height of 240, btnY is 210 and the list ends at 185.
        int btnY = this.height - BOTTOM_BUTTON_Y_OFFSET;
        int listBottomY = btnY - 25;

        // 池选择标签
        if (editModel.pools.size() > 1) {
            int tabX = CONTENT_LEFT;
            for (int i = 0; i < editModel.pools.size(); i++) {
                final int pi = i;
                Button tabBtn = Button.builder(
                                Component.translatable("visual_loot_edit.gui.edit.pool.tab", i + 1),
                                b -> {
                                    selectedPool = pi;
                                    scrollOffset = 0;
                                    rebuildWidgets();
                                })
                        .pos(tabX, POOL_TAB_Y).size(45, 20).build();
                // The selected pool's tab is disabled to mark it as the current one.
                if (i == selectedPool) tabBtn.active = false;
                addRenderableWidget(tabBtn);
                tabX += 50;
            }
        }

        // 当前池的编辑区域
        if (!editModel.pools.isEmpty()) {
            EditableLootTable.Pool pool = editModel.pools.get(selectedPool);

            // 抽取次数
            addRenderableWidget(Button.builder(
                            Component.translatable("visual_loot_edit.gui.edit.pool.rolls"), b -> {})
                    .pos(CONTENT_LEFT, POOL_ROW_Y).size(60, 20).build());
            rollsInput = new EditBox(this.font, CONTENT_LEFT + 65, POOL_ROW_Y, 45, 20,
                    Component.translatable("visual_loot_edit.gui.edit.pool.rolls"));
            rollsInput.setValue(String.valueOf(pool.rolls));
            // Each box copies what is typed into the model at once, since every scroll, tab
            // switch, delete or add rebuilds the boxes from the model.
            rollsInput.setResponder(text -> saveCurrentValues());
            addRenderableWidget(rollsInput);

            // 额外抽取次数
            addRenderableWidget(Button.builder(
                            Component.translatable("visual_loot_edit.gui.edit.pool.bonus_rolls"), b -> {})
                    .pos(CONTENT_LEFT + 130, POOL_ROW_Y).size(70, 20).build());
            bonusRollsInput = new EditBox(this.font, CONTENT_LEFT + 205, POOL_ROW_Y, 45, 20,
                    Component.translatable("visual_loot_edit.gui.edit.pool.bonus_rolls"));
            bonusRollsInput.setValue(String.valueOf(pool.bonusRolls));
            bonusRollsInput.setResponder(text -> saveCurrentValues());
            addRenderableWidget(bonusRollsInput);

            // 候选物品列表（每项显示图标+名称+权重+数量+齿轮编辑+删除按钮）
            int totalEntries = pool.entries.size();
            int listHeight = listBottomY - ENTRY_LIST_Y;
            if (listHeight < 0) listHeight = 0;
            // Example: 10 entries take 220 pixels; with a list height of 89 (185 - 96) maxScroll
            // is 131.
            maxScroll = Math.max(0, totalEntries * ENTRY_HEIGHT - listHeight);
            // Clamps a stale offset after entries are removed or the window shrinks.
            scrollOffset = Math.min(scrollOffset, maxScroll);

            for (int i = 0; i < totalEntries; i++) {
                EditableLootTable.Entry entry = pool.entries.get(i);
                int y = ENTRY_LIST_Y + i * ENTRY_HEIGHT - scrollOffset;

                // Rows from ENTRY_HEADER_Y - 4 (74) down to listBottomY get widgets, so a row
                // partly scrolled past ENTRY_LIST_Y still shows; with scrollOffset 20 row 0 sits
                // at 76 and stays, with 30 it sits at 66 and is skipped.
                if (y < ENTRY_HEADER_Y - 4 || y > listBottomY) continue;

                // 权重输入框
                EditBox weightBox = new EditBox(this.font, CONTENT_LEFT + COL_WEIGHT, y, 30, 18,
                        Component.translatable("visual_loot_edit.gui.edit.entry.weight"));
                weightBox.setValue(String.valueOf(entry.weight));
                weightBox.setResponder(text -> saveCurrentValues());
                addRenderableWidget(weightBox);
                weightBoxes.add(weightBox);
                // Records which entry this visible row edits, for saveCurrentValues.
                weightBoxEntryIndices.add(i);

                // 数量输入框（支持 "1-3" 格式）
                String countText = entry.countMin == entry.countMax
                        ? String.valueOf(entry.countMin)
                        : entry.countMin + "-" + entry.countMax;
                EditBox countBox = new EditBox(this.font, CONTENT_LEFT + COL_COUNT, y, 45, 18,
                        Component.translatable("visual_loot_edit.gui.edit.entry.count"));
                countBox.setValue(countText);
                countBox.setResponder(text -> saveCurrentValues());
                addRenderableWidget(countBox);
                countBoxes.add(countBox);

                // Captured index is the entry's position at build time; every delete rebuilds, so
                // it stays current.
                final int index = i;

                // 函数编辑按钮（⚙️图标，打开函数编辑器）
                Button gearBtn = Button.builder(Component.literal("⚙"), b -> {
                    // Typed values are flushed first, and the entry is fetched again from the
                    // model before opening the function editor with this screen as parent.
                    saveCurrentValues();
                    EditableLootTable.Entry currentEntry = editModel.pools.get(selectedPool).entries.get(index);
                    Minecraft.getInstance().setScreen(new FunctionEditScreen(currentEntry, this, tableId));
                }).pos(CONTENT_LEFT + COL_GEAR, y).size(GEAR_WIDTH, 18).build();
                addRenderableWidget(gearBtn);

                // 删除按钮
                Button deleteBtn = Button.builder(Component.translatable("visual_loot_edit.gui.edit.delete"), b -> {
                            // Entries after the deleted one shift down, so the rebuild is needed
                            // to realign boxes and indices.
                            deleteEntry(selectedPool, index);
                            rebuildWidgets();
                        })
                        .pos(CONTENT_LEFT + COL_DELETE, y).size(COL_DELETE_WIDTH, 18).build();
                addRenderableWidget(deleteBtn);
            }

            // 空池提示
            if (pool.entries.isEmpty()) {
                // An empty pool shows a hint button that opens the blacklist screen.
                addRenderableWidget(Button.builder(
                                Component.translatable("visual_loot_edit.gui.edit.empty_hint"),
                                b -> Minecraft.getInstance().setScreen(new BlacklistScreen(tableId, editModel, this)))
                        .pos(CONTENT_LEFT, ENTRY_LIST_Y).size(220, 20).build());
            }
        }

        // 函数警告
        addRenderableWidget(Button.builder(
                        Component.translatable("visual_loot_edit.gui.edit.function_warning"), b -> {})
                .pos(CONTENT_LEFT, btnY - 22).size(320, 18).build());

        // 底部操作按钮
        addRenderableWidget(Button.builder(
                        Component.translatable("visual_loot_edit.gui.edit.add_entry"),
                        b -> Minecraft.getInstance().setScreen(new ItemSelectScreen(this::receiveItem, this)))
                .pos(CONTENT_LEFT, btnY).size(75, 20).build());
        addRenderableWidget(Button.builder(
                        Component.translatable("visual_loot_edit.gui.edit.view_blacklist"),
                        b -> Minecraft.getInstance().setScreen(new BlacklistScreen(tableId, editModel, this)))
                .pos(CONTENT_LEFT + 85, btnY).size(80, 20).build());
        addRenderableWidget(Button.builder(
                        Component.translatable("visual_loot_edit.gui.edit.save"), b -> save())
                .pos(CONTENT_LEFT + 175, btnY).size(55, 20).build());
        addRenderableWidget(Button.builder(
                        Component.translatable("visual_loot_edit.gui.edit.back"),
                        b -> Minecraft.getInstance().setScreen(parentScreen))
                .pos(CONTENT_LEFT + 240, btnY).size(55, 20).build());
    }

    /**
     * Copies every live box into the model; a value that does not parse leaves the model's old
     * value unchanged.
     */
    private void saveCurrentValues() {
        if (editModel.pools.isEmpty()) return;
        EditableLootTable.Pool pool = editModel.pools.get(selectedPool);

        // Rolls and bonus rolls share one try, so an unparsable rolls value also skips reading
        // bonus rolls.
        try {
            pool.rolls = Integer.parseInt(rollsInput.getValue());
            pool.bonusRolls = Float.parseFloat(bonusRollsInput.getValue());
        } catch (NumberFormatException ignored) {}

        for (int i = 0; i < weightBoxes.size(); i++) {
            int entryIdx = weightBoxEntryIndices.get(i);
            // Guards against an index left over from before entries were removed.
            if (entryIdx < pool.entries.size()) {
                try {
                    pool.entries.get(entryIdx).weight = Integer.parseInt(weightBoxes.get(i).getValue());
                } catch (NumberFormatException ignored) {}
            }
        }

        // 解析数量输入框（支持 "1" 或 "1-3" 格式）
        for (int i = 0; i < countBoxes.size(); i++) {
            // Count boxes were added in the same loop iteration as weight boxes, so the weight
            // index list also maps count boxes.
            int entryIdx = weightBoxEntryIndices.get(i);
            if (entryIdx < pool.entries.size()) {
                parseCount(countBoxes.get(i).getValue(), pool.entries.get(entryIdx));
            }
        }
    }

    /**
     * "3-1" yields min 1 and max 3, and "5" yields 5 for both. "-2" splits into an empty first
     * part and "1-" into a single part, so both are caught and leave the entry unchanged; in
     * "1-2-3" only the first two parts are read.
     */
    private void parseCount(String text, EditableLootTable.Entry entry) {
        try {
            if (text.contains("-")) {
                String[] parts = text.split("-");
                int min = Integer.parseInt(parts[0].trim());
                int max = Integer.parseInt(parts[1].trim());
                entry.countMin = Math.min(min, max);
                entry.countMax = Math.max(min, max);
            } else {
                int v = Integer.parseInt(text.trim());
                entry.countMin = v;
                entry.countMax = v;
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException ignored) {}
    }

    /**
     * Entries loaded from the original table are recorded in the blacklist with pool index,
     * current entry index and raw JSON before removal; entries added in this screen are only
     * removed.
     */
    private void deleteEntry(int poolIndex, int entryIndex) {
        EditableLootTable.Pool pool = editModel.pools.get(poolIndex);
        if (entryIndex < pool.entries.size()) {
            EditableLootTable.Entry entry = pool.entries.get(entryIndex);
            if (entry.isOriginal) {
                JsonObject bl = new JsonObject();
                bl.addProperty("pool", poolIndex);
                bl.addProperty("entry", entryIndex);
                bl.add("original", entry.raw);
                blacklist.add(bl);
            }
            editModel.removeEntry(poolIndex, entryIndex);
        }
    }

    /**
     * Null ids and tables with no pools are ignored. A new item entry gets weight 1, count 1 and
     * raw JSON with empty function and condition arrays, is appended to the selected pool, and the
     * list is rebuilt to show it.
     */
    private void receiveItem(Identifier itemId) {
        if (itemId == null || editModel.pools.isEmpty()) return;

        EditableLootTable.Entry entry = new EditableLootTable.Entry();
        entry.type = "minecraft:item";
        entry.name = itemId.toString();
        entry.weight = 1;
        entry.countMin = 1;
        entry.countMax = 1;
        entry.raw = new JsonObject();
        entry.raw.add("functions", new JsonArray());
        entry.raw.add("conditions", new JsonArray());

        editModel.pools.get(selectedPool).entries.add(entry);
        rebuildWidgets();
    }

    /**
     * Values are flushed before serializing so the last keystrokes are included; the screen stays
     * open after sending.
     */
    private void save() {
        saveCurrentValues();
        JsonObject newJson = editModel.toJson();
        ModNetworking.sendToServer(new SaveLootTablePacket(tableId, newJson, blacklist));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets draw first, so the text and icons below appear on top of them.
        super.render(graphics, mouseX, mouseY, partialTick);

        graphics.drawString(this.font,
                Component.translatable("visual_loot_edit.gui.edit.title", tableId.toString()),
                CONTENT_LEFT, TITLE_Y, 0xFF00FF00);

        // 列标题
        graphics.drawString(this.font, Component.literal("Icon"),
                CONTENT_LEFT + COL_ICON, ENTRY_HEADER_Y, 0xFF00FF00);
        graphics.drawString(this.font, Component.translatable("visual_loot_edit.gui.edit.entry.weight"),
                CONTENT_LEFT + COL_WEIGHT, ENTRY_HEADER_Y, 0xFF00FF00);
        graphics.drawString(this.font, Component.translatable("visual_loot_edit.gui.edit.entry.count"),
                CONTENT_LEFT + COL_COUNT, ENTRY_HEADER_Y, 0xFF00FF00);
        graphics.drawString(this.font, Component.literal("Fn/Cond"),
                CONTENT_LEFT + COL_GEAR + 2, ENTRY_HEADER_Y, 0xFF00FF00);

        // Headers are still drawn when there are no pools.
        if (editModel.pools.isEmpty()) return;

        int btnY = this.height - BOTTOM_BUTTON_Y_OFFSET;
        int listBottomY = btnY - 25;

        EditableLootTable.Pool pool = editModel.pools.get(selectedPool);
        int totalEntries = pool.entries.size();
        for (int i = 0; i < totalEntries; i++) {
            EditableLootTable.Entry entry = pool.entries.get(i);
            int y = ENTRY_LIST_Y + i * ENTRY_HEIGHT - scrollOffset;

            // Same visibility test as rebuildWidgets, so icons and names line up with their boxes.
            if (y < ENTRY_HEADER_Y - 4 || y > listBottomY) continue;

            // 悬停行高亮
            if (mouseX >= CONTENT_LEFT && mouseX <= CONTENT_LEFT + CONTENT_WIDTH && mouseY >= y && mouseY < y + ENTRY_HEIGHT) {
                graphics.fill(CONTENT_LEFT, y, CONTENT_LEFT + CONTENT_WIDTH, y + ENTRY_HEIGHT, 0x20FFFFFF);
            }

            // 绘制物品图标
            ItemStack stack;
            // Item entries look up the registry; an id it does not know shows a barrier, and other
            // entry types show a book.
            if ("minecraft:item".equals(entry.type) && entry.name != null) {
                Identifier itemId = Identifier.tryParse(entry.name);
                Optional<Holder.Reference<Item>> itemRef = BuiltInRegistries.ITEM.get(itemId);
                stack = itemRef.map(ref -> new ItemStack(ref.value()))
                        .orElse(new ItemStack(Items.BARRIER));
            } else {
                stack = new ItemStack(Items.BOOK);
            }
            graphics.renderItem(stack, CONTENT_LEFT + COL_ICON, y + 1);

            // 物品名称
            String displayName = entry.name != null ? entry.name : entry.type;
            if ("minecraft:item".equals(entry.type) && entry.name != null) {
                displayName = stack.getHoverName().getString();
            }
            int maxNameWidth = COL_WEIGHT - COL_NAME - 4;
            // Over-long names are cut so the text plus "..." fits in maxNameWidth.
            if (this.font.width(displayName) > maxNameWidth) {
                displayName = this.font.plainSubstrByWidth(displayName, maxNameWidth - this.font.width("...")) + "...";
            }
            graphics.drawString(this.font, Component.literal(displayName),
                    CONTENT_LEFT + COL_NAME, y + 4, 0xFF00FF00);
        }

        // 滚动条
        if (maxScroll > 0) {
            int scrollbarX = CONTENT_LEFT + CONTENT_WIDTH + 2;
            int listHeight = listBottomY - ENTRY_LIST_Y;
            graphics.fill(scrollbarX, ENTRY_LIST_Y, scrollbarX + 4, listBottomY, 0xFF333333);
            float ratio = (float) listHeight / (totalEntries * ENTRY_HEIGHT);
            int handleHeight = Math.max(8, (int) (listHeight * ratio));
            int handleY = ENTRY_LIST_Y + (int) ((listHeight - handleHeight) * ((float) scrollOffset / maxScroll));
            graphics.fill(scrollbarX, handleY, scrollbarX + 4, handleY + handleHeight, 0xFFAAAAAA);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
        // The extra 6 pixels take in the scrollbar column, so scrolling over it also moves the
        // list.
        if (mouseX >= CONTENT_LEFT && mouseX <= CONTENT_LEFT + CONTENT_WIDTH + 6 && mouseY >= ENTRY_LIST_Y) {
            // The cast applies after the multiply. A delta of 1.0 moves 10 pixels, and a
            // touchpad's 0.5 moves 5.
            scrollOffset -= (int) (scrollDeltaY * 10);
            // Clamps to the range computed in the last rebuild.
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            // Rebuild moves the boxes to the new row positions.
            rebuildWidgets();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollDeltaX, scrollDeltaY);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        double mouseX = event.x(), mouseY = event.y();
        if (maxScroll > 0) {
            int scrollbarX = CONTENT_LEFT + CONTENT_WIDTH + 2;
            if (mouseX >= scrollbarX && mouseX <= scrollbarX + 4 && mouseY >= ENTRY_LIST_Y) {
                int btnY = this.height - BOTTOM_BUTTON_Y_OFFSET;
                int listBottomY = btnY - 25;
                int listHeight = listBottomY - ENTRY_LIST_Y;
                float ratio = (float) (mouseY - ENTRY_LIST_Y) / listHeight;
                scrollOffset = (int) (ratio * maxScroll);
                scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
                rebuildWidgets();
                return true;
            }
        }
        return super.mouseDragged(event, dragX, dragY);
    }

}
