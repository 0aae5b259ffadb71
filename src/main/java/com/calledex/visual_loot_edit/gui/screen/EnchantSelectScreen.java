/*
 * Lets the user pick enchantments from the current level's enchantment registry and hands the
 * chosen identifiers to a callback. init loads and sorts the registry entries and seeds the
 * selection. Typing in the search box narrows filteredEnchants. render draws the rows starting at
 * scrollOffset, and the click and wheel handlers map screen coordinates back to rows using the
 * same layout constants. The selection is kept as registry identifiers. The save button passes it
 * on, and the back button returns to the parent without calling the callback.
 */
package com.calledex.visual_loot_edit.gui.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

public class EnchantSelectScreen extends Screen {
    private final Screen parentScreen;
    /**
     * Receives a new list built from the selected set, so its order follows HashSet iteration
     * rather than the display order.
     */
    private final Consumer<List<Identifier>> onSelect;
    /**
     * When false, a click replaces the whole selection. The selection can still start with several
     * ids from initialSelected until the first click.
     */
    private final boolean multiSelect;
    private final List<Identifier> initialSelected;
    /**
     * A set, so duplicate ids in initialSelected collapse into one entry.
     */
    private Set<Identifier> selected = new HashSet<>();
    private List<Enchantment> allEnchants;
    /**
     * The rows actually shown. scrollOffset and the clicked row index are both indices into this
     * list.
     */
    private List<Enchantment> filteredEnchants;
    private EditBox searchBox;
    
    // 滚动和布局常量
    private int scrollOffset = 0;
    /**
     * The y where the list starts; the search box above it spans y 10 to 30.
     */
    private static final int TOP_PADDING = 30;
    /**
     * The buttons sit this far above the bottom edge, and the list stops 10 px above them.
     */
    private static final int BOTTOM_BUTTON_Y_OFFSET = 35;
    /**
     * For example, a height of 240 gives a list from 30 to 195, which is 165 px, so 165 / 20 = 8
     * whole rows.
     */
    private static final int ENTRY_HEIGHT = 20;
    private static final int LIST_LEFT = 20;
    private static final int LIST_WIDTH = 220;
    private static final int CHECKBOX_WIDTH = 14;
    private static final int SCROLLBAR_WIDTH = 6;

    public EnchantSelectScreen(boolean multiSelect, List<Identifier> initialSelected,
                               Consumer<List<Identifier>> onSelect, Screen parent) {
        super(Component.translatable("visual_loot_edit.gui.enchant_select.title"));
        this.multiSelect = multiSelect;
        this.initialSelected = initialSelected;
        this.onSelect = onSelect;
        this.parentScreen = parent;
    }

    @Override
    protected void init() {
        super.init();

        // 加载所有附魔
        allEnchants = new ArrayList<>();
        // Entries are read from the client level's registries, so the list matches the loaded
        // world.
        Registry<Enchantment> registry = Minecraft.getInstance().level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        for (Enchantment ench : registry) {
            if (ench != null) {
                allEnchants.add(ench);
            }
        }
        // 按显示名称排序
        allEnchants.sort(Comparator.comparing(e -> e.description().getString()));
        // The search box is recreated empty on every init, so the filter starts out showing
        // everything.
        filteredEnchants = new ArrayList<>(allEnchants);

        // 初始化选中集合
        // Only the first init fills the selection from initialSelected, so a resize keeps the
        // toggles made here. A null list throws here.
        if (searchBox == null) selected.addAll(initialSelected);

        // 搜索框
        searchBox = new EditBox(font, width / 2 - 100, 10, 200, 20,
                Component.translatable("visual_loot_edit.gui.enchant_select.search"));
        // Runs on every edit, so the list refilters on each keystroke.
        searchBox.setResponder(this::onSearch);
        addRenderableWidget(searchBox);

        // 底部按钮
        addRenderableWidget(Button.builder(
                Component.translatable("visual_loot_edit.gui.edit.save"),
                b -> {
                    // The callback runs before the parent screen is shown again.
                    onSelect.accept(new ArrayList<>(selected));
                    Minecraft.getInstance().setScreen(parentScreen);
                })
                .pos(width / 2 - 105, height - BOTTOM_BUTTON_Y_OFFSET)
                .size(100, 20)
                .build());

        addRenderableWidget(Button.builder(
                Component.translatable("visual_loot_edit.gui.edit.back"),
                b -> Minecraft.getInstance().setScreen(parentScreen))
                .pos(width / 2 + 5, height - BOTTOM_BUTTON_Y_OFFSET)
                .size(100, 20)
                .build());
    }

    /**
     * Does a case-insensitive substring match on the full id (for example "minecraft:sharpness")
     * or on the display name. An empty query matches everything, and the result keeps the sorted
     * order of allEnchants. Entries without a registry key are dropped.
     */
    private void onSearch(String query) {
        String lower = query.toLowerCase();
        Registry<Enchantment> registry = Minecraft.getInstance().level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        filteredEnchants = allEnchants.stream()
                .filter(ench -> {
                    Identifier key = registry.getKey(ench);
                    if (key == null) return false;
                    // 搜索 ID 或名称
                    if (key.toString().toLowerCase().contains(lower)) return true;
                    String name = ench.description().getString();
                    return name.toLowerCase().contains(lower);
                })
                .collect(Collectors.toList());
        // Starts the narrowed results at the top. Otherwise an old offset could point past a short
        // list until render clamps it.
        scrollOffset = 0;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        int listTop = TOP_PADDING;
        // This layout math is repeated in mouseClicked and mouseScrolled and must stay identical,
        // or clicks land on the wrong rows.
        int listBottom = height - BOTTOM_BUTTON_Y_OFFSET - 10;
        int visibleHeight = listBottom - listTop;
        int maxVisible = visibleHeight / ENTRY_HEIGHT;
        // For example, 40 entries with 8 visible allow offsets 0 to 32.
        int maxScroll = Math.max(0, filteredEnchants.size() - maxVisible);
        // Clamped on every frame because a search or a resize can shrink the range after
        // scrollOffset was set.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        // 列表背景
        graphics.fill(LIST_LEFT, listTop, LIST_LEFT + LIST_WIDTH, listBottom, 0x20FFFFFF);

        Registry<Enchantment> registry = Minecraft.getInstance().level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);

        for (int i = 0; i < maxVisible; i++) {
            int idx = scrollOffset + i;
            if (idx >= filteredEnchants.size()) break;
            Enchantment ench = filteredEnchants.get(idx);
            int y = listTop + i * ENTRY_HEIGHT;

            Identifier id = registry.getKey(ench);
            // Selection is tracked by identifier, so an enchantment with no key never shows as
            // selected.
            boolean isSelected = id != null && selected.contains(id);

            // 悬停高亮
            if (mouseX >= LIST_LEFT && mouseX <= LIST_LEFT + LIST_WIDTH &&
                    mouseY >= y && mouseY < y + ENTRY_HEIGHT) {
                // The row highlight includes the right edge pixel, which matches the click test.
                graphics.fill(LIST_LEFT, y, LIST_LEFT + LIST_WIDTH, y + ENTRY_HEIGHT, 0x40FFFFFF);
            }

            // 复选框
            int boxX = LIST_LEFT + 4;
            int boxY = y + 2;
            // Draws a 14 px grey box. A selected row adds a 10 px green square inset by 2 px.
            graphics.fill(boxX, boxY, boxX + CHECKBOX_WIDTH, boxY + CHECKBOX_WIDTH, 0xFFAAAAAA);
            if (isSelected) {
                graphics.fill(boxX + 2, boxY + 2, boxX + CHECKBOX_WIDTH - 2, boxY + CHECKBOX_WIDTH - 2, 0xFF55FF55);
            }

            // 附魔书图标
            ItemStack icon = new ItemStack(Items.ENCHANTED_BOOK);
            // The same enchanted book icon is drawn 4 px right of the checkbox on every row.
            graphics.renderItem(icon, boxX + CHECKBOX_WIDTH + 4, y);

            // 显示名称
            String name = ench.description().getString();
            // With these constants, textX = 20 + 4 + 14 + 4 + 18 = 60, and textWidth = 220 - 40 -
            // 4 = 176 px.
            int textX = boxX + CHECKBOX_WIDTH + 4 + 18;
            int textWidth = LIST_WIDTH - (textX - LIST_LEFT) - 4;
            if (font.width(name) > textWidth) {
                // Cuts the name to the width left over after the "..." and then appends it, so the
                // result still fits in textWidth.
                name = font.plainSubstrByWidth(name, textWidth - font.width("...")) + "...";
            }
            graphics.drawString(font, Component.literal(name), textX, y + 4, 0xFF00FF00);
        }

        // 滚动条
        if (maxScroll > 0) {
            int scrollbarX = LIST_LEFT + LIST_WIDTH + 2;
            graphics.fill(scrollbarX, listTop, scrollbarX + SCROLLBAR_WIDTH, listBottom, 0xFF333333);
            // Handle height is proportional to the visible share. For example, 8 of 40 rows over
            // 165 px gives 33 px, with a minimum of 8 px.
            float ratio = (float) maxVisible / filteredEnchants.size();
            int handleHeight = Math.max(8, (int) (visibleHeight * ratio));
            float scrollRange = filteredEnchants.size() - maxVisible;
            float currentScrollRatio = scrollRange > 0 ? scrollOffset / scrollRange : 0;
            // Continuing the example, an offset of 16 out of a range of 32 gives a ratio of 0.5,
            // so handleY = 30 + (165 - 33) * 0.5 = 96.
            int handleY = listTop + (int) ((visibleHeight - handleHeight) * currentScrollRatio);
            graphics.fill(scrollbarX, handleY, scrollbarX + SCROLLBAR_WIDTH, handleY + handleHeight, 0xFFAAAAAA);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // The search box and buttons get the click first.
        if (super.mouseClicked(event, isDoubleClick)) return true;

        int listTop = TOP_PADDING;
        int listBottom = height - BOTTOM_BUTTON_Y_OFFSET - 10;
        int maxVisible = (listBottom - listTop) / ENTRY_HEIGHT;

        // Only the drawn rows take clicks, not the strip below the last whole row.
        if (mouseX >= LIST_LEFT && mouseX <= LIST_LEFT + LIST_WIDTH &&
                mouseY >= listTop && mouseY < listTop + maxVisible * ENTRY_HEIGHT) {
            int relativeY = (int) mouseY - listTop;
            // For example, a click at y 75 is row 45 / 20 = 2 of the window, so with an offset of
            // 5 it hits index 7.
            int clickedIdx = scrollOffset + relativeY / ENTRY_HEIGHT;
            // A click on an empty row past the end of a short list falls through and returns
            // false.
            if (clickedIdx >= 0 && clickedIdx < filteredEnchants.size()) {
                Enchantment ench = filteredEnchants.get(clickedIdx);
                Registry<Enchantment> registry = Minecraft.getInstance().level.registryAccess()
                        .lookupOrThrow(Registries.ENCHANTMENT);
                Identifier id = registry.getKey(ench);
                if (id != null) {
                    if (multiSelect) {
                        if (selected.contains(id)) {
                            selected.remove(id);
                        } else {
                            selected.add(id);
                        }
                    } else {
                        selected.clear();
                        selected.add(id);
                    }
                }
                // The click is consumed even when the enchantment has no key and nothing changes.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
        // Only the x range is checked, and it includes the scrollbar plus slack (up to 250). A
        // wheel anywhere in that column scrolls the list.
        if (mouseX >= LIST_LEFT && mouseX <= LIST_LEFT + LIST_WIDTH + SCROLLBAR_WIDTH + 4) {
            // The cast applies after the multiply, so a delta of 0.5 moves 1 entry. Each whole
            // notch moves 2 entries, and a positive delta moves toward the top.
            scrollOffset -= (int) (scrollDeltaY * 2);
            int listTop = TOP_PADDING;
            int listBottom = height - BOTTOM_BUTTON_Y_OFFSET - 10;
            int maxVisible = (listBottom - listTop) / ENTRY_HEIGHT;
            int maxScroll = Math.max(0, filteredEnchants.size() - maxVisible);
            // Uses the same clamp as render, so the offset stays within 0 to maxScroll.
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            return true;
        }
        // Outside the list column, the default handling applies.
        return super.mouseScrolled(mouseX, mouseY, scrollDeltaX, scrollDeltaY);
    }
}
