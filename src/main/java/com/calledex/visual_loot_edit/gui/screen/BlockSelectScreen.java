/*
 * Shows every registered block except air, sorted by display name, with a search box that filters
 * by registry id or name. Clicking a row opens StatePropertySelectScreen for that block with this
 * screen as parent. That screen's chosen property name and value are forwarded, together with the
 * block's id, to the callback passed in here. The block matching currentBlockId is highlighted.
 * render, clicks and the wheel share scrollOffset, and render re-clamps it each frame because a
 * search can shrink the list.
 */
package com.calledex.visual_loot_edit.gui.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * 方块选择界面，支持搜索、图标、滚动、点击选择后跳转到状态属性选择。
 */
public class BlockSelectScreen extends Screen {

    private final Screen parentScreen;
    /**
     * Called only after a property is picked on the next screen, not when a block row is clicked.
     */
    private final BlockStateSelectedCallback onBlockStateSelected;
    /**
     * Compared against each row's registry key to paint the green highlight.
     */
    private final Identifier currentBlockId;
    private final String currentPropKey;
    private final String currentPropValue;

    private List<Block> allBlocks;
    /**
     * What render and click handling index into; rebuilt by every search and reset to the full
     * list by init.
     */
    private List<Block> filteredBlocks;
    private EditBox searchBox;

    // 滚动
    private int scrollOffset = 0;

    // 布局常量
    private static final int TOP_PADDING = 30;
    private static final int BOTTOM_BUTTON_Y_OFFSET = 35;
    private static final int ENTRY_HEIGHT = 20;
    private static final int LIST_LEFT = 20;
    private static final int LIST_WIDTH = 240;
    private static final int SCROLLBAR_WIDTH = 6;

    public BlockSelectScreen(Identifier currentBlockId, String currentPropKey, String currentPropValue,
                             BlockStateSelectedCallback callback, Screen parent) {
        super(Component.translatable("visual_loot_edit.gui.block_select.title"));
        this.currentBlockId = currentBlockId;
        this.currentPropKey = currentPropKey;
        this.currentPropValue = currentPropValue;
        this.onBlockStateSelected = callback;
        this.parentScreen = parent;
    }

    @Override
    protected void init() {
        super.init();

        // 收集所有方块
        allBlocks = new ArrayList<>();
        // Each init, including after a resize, rebuilds the block list and a fresh empty search
        // box, so any earlier filter starts over.
        for (Block b : BuiltInRegistries.BLOCK) {
            if (b != null && b != Blocks.AIR) {
                allBlocks.add(b);
            }
        }
        // Sorting by translated name means the order follows the client language, not the registry
        // id.
        allBlocks.sort(Comparator.comparing(b -> b.getName().getString()));
        filteredBlocks = new ArrayList<>(allBlocks);

        // 搜索框
        searchBox = new EditBox(font, width / 2 - 100, 10, 200, 20,
                Component.translatable("visual_loot_edit.gui.block_select.search"));
        // The responder runs on every text change, so filtering is live.
        searchBox.setResponder(this::onSearch);
        addRenderableWidget(searchBox);

        // 返回按钮
        this.addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.edit.back"), button -> {
            // Back returns to the parent without calling the callback.
            Minecraft.getInstance().setScreen(parentScreen);
        }).pos(width / 2 + 5, height - BOTTOM_BUTTON_Y_OFFSET).size(100, 20).build());
    }

    private void onSearch(String query) {
        // Both the query and the compared strings are lowercased, so matching ignores case; an
        // empty query matches every block.
        String lower = query.toLowerCase();
        filteredBlocks = allBlocks.stream()
                .filter(b -> {
                    Identifier id = BuiltInRegistries.BLOCK.getKey(b);
                    if (id == null) return false;
                    String idStr = id.toString().toLowerCase();
                    if (idStr.contains(lower)) return true;
                    String name = b.getName().getString();
                    return name.toLowerCase().contains(lower);
                })
                .collect(Collectors.toList());
        // Offset resets to the top so a shorter result list never starts scrolled past its end.
        scrollOffset = 0;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        int listTop = TOP_PADDING;
        // Leaves a 10px gap above the button bar; at height 240 the list spans 30–195, so 165 / 20
        // gives 8 rows.
        int listBottom = height - BOTTOM_BUTTON_Y_OFFSET - 10;
        int visibleHeight = listBottom - listTop;
        int maxVisible = visibleHeight / ENTRY_HEIGHT;

        // 边界检查
        int maxScroll = Math.max(0, filteredBlocks.size() - maxVisible);
        // Clamped here because onSearch and resizes can leave the offset past the new maximum.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        // 背景
        graphics.fill(LIST_LEFT, listTop, LIST_LEFT + LIST_WIDTH, listBottom, 0x20FFFFFF);

        for (int i = 0; i < maxVisible; i++) {
            int idx = scrollOffset + i;
            if (idx >= filteredBlocks.size()) break;
            Block block = filteredBlocks.get(idx);
            int y = listTop + i * ENTRY_HEIGHT;

            // 判断是否当前方块
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            boolean isCurrent = (id != null && id.equals(currentBlockId));

            if (isCurrent) {
                // The current block's green fill takes precedence, so hovering it shows no extra
                // tint.
                graphics.fill(LIST_LEFT, y, LIST_LEFT + LIST_WIDTH, y + ENTRY_HEIGHT, 0x5500FF00);
            } else if (mouseX >= LIST_LEFT && mouseX <= LIST_LEFT + LIST_WIDTH &&
                    mouseY >= y && mouseY < y + ENTRY_HEIGHT) {
                graphics.fill(LIST_LEFT, y, LIST_LEFT + LIST_WIDTH, y + ENTRY_HEIGHT, 0x40FFFFFF);
            }

            // 绘制物品图标
            ItemStack icon = new ItemStack(block.asItem());
            // Blocks without an item form give an empty stack, drawn as a barrier instead.
            if (icon.isEmpty()) icon = new ItemStack(Items.BARRIER);
            graphics.renderItem(icon, LIST_LEFT + 4, y + 1);

            // 图标右侧文字
            String name = block.getName().getString();
            // 截断过长的名字，避免溢出
            int textX = LIST_LEFT + 20 + 4;
            // Text starts 24px into the list, leaving 240 - 24 - 4 = 212px; longer names are cut
            // to 212px minus the width of "..." and then get "..." appended, so they still fit.
            int maxTextWidth = LIST_WIDTH - (textX - LIST_LEFT) - 4;
            if (font.width(name) > maxTextWidth) {
                name = font.plainSubstrByWidth(name, maxTextWidth - font.width("...")) + "...";
            }
            graphics.drawString(font, Component.literal(name), textX, y + 4, 0xFF00FF00);
        }

        // 绘制滚动条
        if (maxScroll > 0) {
            // The bar sits 2px right of the list and is drawn only when rows overflow.
            int scrollbarX = LIST_LEFT + LIST_WIDTH + 2;
            graphics.fill(scrollbarX, listTop, scrollbarX + SCROLLBAR_WIDTH, listBottom, 0xFF333333);

            float ratio = (float) maxVisible / filteredBlocks.size();
            int handleHeight = Math.max(8, (int) (visibleHeight * ratio));
            float scrollRange = filteredBlocks.size() - maxVisible;
            float currentScrollRatio = scrollRange > 0 ? scrollOffset / scrollRange : 0;
            // With 100 blocks and 8 rows the handle is max(8, 165 * 0.08) = 13px, and at offset 46
            // of 92 it sits halfway down the remaining 152px.
            int handleY = listTop + (int) ((visibleHeight - handleHeight) * currentScrollRatio);
            graphics.fill(scrollbarX, handleY, scrollbarX + SCROLLBAR_WIDTH, handleY + handleHeight, 0xFFAAAAAA);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();

        // 调用父类处理搜索框和按钮（确保搜索框能获取焦点）
        if (super.mouseClicked(event, isDoubleClick)) return true;

        int listTop = TOP_PADDING;
        int listBottom = height - BOTTOM_BUTTON_Y_OFFSET - 10;
        int maxVisible = (listBottom - listTop) / ENTRY_HEIGHT;

        // Only the drawn rows take clicks, not the strip below the last whole row.
        if (mouseX >= LIST_LEFT && mouseX <= LIST_LEFT + LIST_WIDTH &&
                mouseY >= listTop && mouseY < listTop + maxVisible * ENTRY_HEIGHT) {
            // Row index is the pixel offset divided by row height plus the scroll: a click at y 75
            // with offset 10 picks index 10 + 45 / 20 = 12.
            int relativeY = (int)mouseY - listTop;
            int clickedIdx = scrollOffset + relativeY / ENTRY_HEIGHT;
            if (clickedIdx >= 0 && clickedIdx < filteredBlocks.size()) {
                Block block = filteredBlocks.get(clickedIdx);
                Identifier id = BuiltInRegistries.BLOCK.getKey(block);
                if (id != null) {
                    // The lambda keeps this block's id, so the callback receives the block chosen
                    // here with the property chosen there.
                    Minecraft.getInstance().setScreen(new StatePropertySelectScreen(
                            block,
                            (propName, propValue) -> {
                                onBlockStateSelected.onSelected(id, propName, propValue);
                            },
                            this   // 父界面为此屏幕
                    ));
                }
                // The click is consumed even if the block has no registry key.
                return true;
            }
        }
        // super.mouseClicked has already run above, so returning false here does not skip it.
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
        // The wheel area reaches 10px past the list so the scrollbar at +2..+8 also scrolls.
        if (mouseX >= LIST_LEFT && mouseX <= LIST_LEFT + LIST_WIDTH + 10) {
            // Two rows per notch. The cast comes after the multiply, so a delta of 0.5 scrolls
            // one row.
            scrollOffset -= (int) (scrollDeltaY * 2);
            int listTop = TOP_PADDING;
            int listBottom = height - BOTTOM_BUTTON_Y_OFFSET - 10;
            int maxVisible = (listBottom - listTop) / ENTRY_HEIGHT;
            int maxScroll = Math.max(0, filteredBlocks.size() - maxVisible);
            // Clamped against the current filtered list; the wheel is consumed inside this area
            // even when nothing can scroll.
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollDeltaX, scrollDeltaY);
    }
}
