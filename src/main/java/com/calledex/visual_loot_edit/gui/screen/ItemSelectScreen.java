/*
 * A picker screen that shows registry items as a 9 by 5 icon grid and hands the chosen item's
 * identifier to a callback. Items whose id path contains "command_block" are left out. The search
 * box narrows the list by matching registry id or display name. Render and click share one index
 * formula over the filtered list, and scroll moves the grid a whole row at a time. A pick or the
 * back button returns to the parent screen.
 */
package com.calledex.visual_loot_edit.gui.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.DefaultTooltipPositioner;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemSelectScreen extends Screen {
    private final Consumer<Identifier> onSelect;
    private final Screen parentScreen;
    private EditBox searchBox;
    private List<Item> allItems;
    /**
     * Render, click and scroll all index into this list, never into allItems.
     */
    private List<Item> filteredItems;
    /**
     * Counts rows, not pixels.
     */
    private int scroll = 0;
    /**
     * Each cell is 18 px, but icons and hit tests use only 16 px, leaving a gap between cells.
     */
    private static final int COLS = 9, ROWS = 5, ITEM_SIZE = 18;

    public ItemSelectScreen(Consumer<Identifier> onSelect, Screen parentScreen) {
        super(Component.translatable("visual_loot_edit.gui.item_select.title"));
        this.onSelect = onSelect;
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        // 获取所有物品（排除命令方块）
        allItems = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != null && !item.builtInRegistryHolder().key().identifier().getPath().contains("command_block")) {
                allItems.add(item);
            }
        }
        filteredItems = new ArrayList<>(allItems);
        // 多语言化输入框
        searchBox = new EditBox(font, width/2-100, 10, 200, 20, Component.translatable("visual_loot_edit.gui.item_select.search"));
        searchBox.setResponder(this::onSearch);
        addRenderableWidget(searchBox);
        // 关闭按钮
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.edit.back"), b -> Minecraft.getInstance().setScreen(parentScreen))
                .pos(width-60, 5).size(50, 20).build());
    }

    private void onSearch(String keyword) {
        // Matching ignores case, and an empty keyword keeps every item because contains("") is
        // true.
        String k = keyword.toLowerCase();
        filteredItems = allItems.stream().filter(i -> {
            var key = BuiltInRegistries.ITEM.getKey(i);
            if (key == null) return false;
            // 支持命名空间关键字和显示名搜索
            if (key.toString().toLowerCase().contains(k)) return true;
            String displayName = i.getName().getString();
            return displayName.toLowerCase().contains(k);
        }).collect(Collectors.toList());
        // Scroll goes back to the top so a shorter result list is not viewed past its end.
        scroll = 0;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first, so item icons and tooltips appear on top of them.
        super.render(g, mouseX, mouseY, partialTick);
        // Centres the grid: 9 × 18 = 162 px wide, so it starts 81 px left of centre.
        int startX = width/2-COLS*ITEM_SIZE/2, startY = 40;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                // Equals (scroll + row) × 9 + col. Example: scroll 2, row 1, col 3 gives 30.
                int idx = scroll*COLS+row*COLS+col;
                // The break only ends this row, but every later row then breaks at once too.
                if (idx >= filteredItems.size()) break;
                Item item = filteredItems.get(idx);
                int x = startX+col*ITEM_SIZE, y = startY+row*ITEM_SIZE;
                ItemStack stack = new ItemStack(item);
                g.renderItem(stack, x, y);
                if (mouseX >= x && mouseX < x+16 && mouseY >= y && mouseY < y+16) {
                    var tooltipComponents = List.of(
                        ClientTooltipComponent.create(stack.getHoverName().getVisualOrderText())
                    );
                    g.renderTooltip(font, tooltipComponents, mouseX, mouseY, DefaultTooltipPositioner.INSTANCE, null);
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // The search box and back button get the click first.
        if (super.mouseClicked(event, isDoubleClick)) return true;
        int startX = width/2-COLS*ITEM_SIZE/2, startY = 40;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int idx = scroll*COLS+row*COLS+col;
                if (idx >= filteredItems.size()) break;
                int x = startX+col*ITEM_SIZE, y = startY+row*ITEM_SIZE;
                if (mouseX >= x && mouseX < x+16 && mouseY >= y && mouseY < y+16) {
                    // The callback runs before the screen switches back.
                    onSelect.accept(BuiltInRegistries.ITEM.getKey(filteredItems.get(idx)));
                    Minecraft.getInstance().setScreen(parentScreen);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
        // The last row index minus 4 keeps the final row in the bottom visible row. Example: 100
        // items give 99 / 9 = 11, so the maximum is 7, showing rows 7 to 11.
        int maxScroll = Math.max(0, (filteredItems.size()-1)/COLS-4);
        // Each whole wheel notch moves one row, and positive deltas scroll up. A fractional delta
        // below 1 truncates to no movement.
        scroll = Math.max(0, Math.min(scroll-(int)scrollDeltaY, maxScroll));
        return true;
    }
}
