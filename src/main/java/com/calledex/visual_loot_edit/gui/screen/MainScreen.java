/*
 * Lists the loot table summaries passed in at construction and lets the user filter them by id. It
 * can send an edit or reset request for the selected table to the server, or ask the server to
 * reload. init lays out the search box, four buttons and a SimpleTextList; typing refilters
 * filteredList, and rebuildListItems turns that list into text rows. The list is never registered
 * as a widget, so render draws its rows, highlight and scrollbar from the list's own scroll state,
 * and the mouse overrides hand events to it first. Button actions map the list's selected index
 * onto filteredList.
 */
package com.calledex.visual_loot_edit.gui.screen;

import com.calledex.visual_loot_edit.gui.components.SimpleTextList;
import com.calledex.visual_loot_edit.network.ModNetworking;
import com.calledex.visual_loot_edit.network.packet.LootTableListResponsePacket;
import com.calledex.visual_loot_edit.network.packet.RequestLootTableDataPacket;
import com.calledex.visual_loot_edit.network.packet.ResetLootTablePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class MainScreen extends Screen {

    /**
     * The full set given at construction; every filter starts from it, so widening a search brings
     * back rows an earlier narrower search hid.
     */
    private final List<LootTableListResponsePacket.LootTableSummary> originalList;
    /**
     * Holds the rows currently shown, in the same order as the list's entries, so the list's
     * selected index is also an index into this list.
     */
    private List<LootTableListResponsePacket.LootTableSummary> filteredList = new ArrayList<>();

    private EditBox searchBox;
    private Button editButton;
    private Button resetButton;
    private Button reloadButton;
    private Button closeButton;

    /**
     * Drawn by render and fed mouse events by the overrides below, since it is never added with
     * addRenderableWidget.
     */
    private SimpleTextList list;

    public MainScreen(List<LootTableListResponsePacket.LootTableSummary> summaries) {
        super(Component.translatable("visual_loot_edit.gui.main.title"));
        this.originalList = summaries;
        filteredList = new ArrayList<>(summaries);
    }

    @Override
    protected void init() {
        super.init();
        // Everything hangs off a left edge 200 px left of center; four 80 px buttons with 5 px
        // gaps span 4*80 + 3*5 = 335 px, which is also the list width.
        int centerX = width / 2;
        int top = 30;
        int buttonWidth = 80;
        int buttonHeight = 20;
        int margin = 5;

        // 搜索框
        // A second init (a resize, or coming back from a screen opened here) keeps the typed
        // search, which filteredList still follows.
        String search = searchBox != null ? searchBox.getValue() : "";
        searchBox = new EditBox(font, centerX - 200, top, 200, 20,
                Component.translatable("visual_loot_edit.gui.main.search"));
        searchBox.setValue(search);
        // Set after setValue so restoring the text does not call filterList before the list is
        // created further down.
        searchBox.setResponder(this::filterList);
        addRenderableWidget(searchBox);
        top += 25;

        // 操作按钮
        editButton = Button.builder(Component.translatable("visual_loot_edit.gui.main.edit_selected"),
                btn -> editSelected())
                .pos(centerX - 200, top).size(buttonWidth, buttonHeight).build();

        resetButton = Button.builder(Component.translatable("visual_loot_edit.gui.main.reset"),
                btn -> resetSelected())
                .pos(centerX - 200 + buttonWidth + margin, top).size(buttonWidth, buttonHeight).build();

        reloadButton = Button.builder(Component.translatable("visual_loot_edit.gui.main.reload"),
                btn -> reloadDatapacks())
                .pos(centerX - 200 + (buttonWidth + margin) * 2, top).size(buttonWidth, buttonHeight).build();

        closeButton = Button.builder(Component.translatable("visual_loot_edit.gui.main.close"),
                btn -> onClose())
                .pos(centerX - 200 + (buttonWidth + margin) * 3, top).size(buttonWidth, buttonHeight).build();

        addRenderableWidget(editButton);
        addRenderableWidget(resetButton);
        addRenderableWidget(reloadButton);
        addRenderableWidget(closeButton);

        // 列表区域
        int listTop = top + buttonHeight + 10;
        int listBottom = height - 20;
        int listHeight = listBottom - listTop;
        int listWidth = (buttonWidth * 4) + (margin * 3);

        list = new SimpleTextList(centerX - 200, listTop, listWidth, listHeight, 12);
        // Needed because filterList did not run during this init; it fills the new list from the
        // current filteredList.
        rebuildListItems();
    }

    private void filterList(String text) {
        // Case-insensitive substring match on the id; empty text keeps every summary.
        String keyword = text.toLowerCase();
        filteredList = originalList.stream()
                .filter(s -> s.id.toString().toLowerCase().contains(keyword))
                .collect(Collectors.toList());
        rebuildListItems();
    }

    private void rebuildListItems() {
        List<Component> entries = filteredList.stream()
                .map(s -> {
                    String name = s.id.toString();
                    // Example: a modified table with two blacklist entries shows as "id [M] (2)",
                    // while an unmodified one with none shows only its id.
                    if (s.modified) name += " [M]";
                    if (s.blacklistCount > 0) name += " (" + s.blacklistCount + ")";
                    return (Component) Component.literal(name);
                })
                .collect(Collectors.toList());
        list.setEntries(entries);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // While the list has no entries, nothing of it is drawn, not even its background.
        if (list == null || list.getEntries().isEmpty()) return;

        int lineHeight = list.getLineHeight();
        int x = list.getX();
        int y = list.getY();
        int w = list.getWidth();
        int h = list.getHeight();
        int scrollOffset = list.getScrollOffset();
        int selected = list.getSelectedIndex();
        List<Component> entries = list.getEntries();

        graphics.fill(x, y, x + w, y + h, 0x80000000);

        // Example with lineHeight 12 and scrollOffset 30: startIndex is 2 and offsetY 6, so entry
        // 2 starts 6 px above the list top. The loop runs visibleCount + 1 times so a row pushed
        // partly past the bottom by the offset is still drawn.
        int visibleCount = Math.max(0, h / lineHeight);
        int startIndex = scrollOffset / lineHeight;
        int offsetY = scrollOffset % lineHeight;

        for (int i = 0; i <= visibleCount; i++) {
            int entryIndex = startIndex + i;
            if (entryIndex >= entries.size()) break;

            Component entry = entries.get(entryIndex);
            int drawY = y + (i * lineHeight) - offsetY;

            // The selected row gets the green fill; other rows get a faint fill when the cursor's
            // y lies inside them.
            if (entryIndex == selected) {
                graphics.fill(x + 2, drawY, x + w - 2, drawY + lineHeight, 0x5500FF00);
            } else if (mouseY >= drawY && mouseY < drawY + lineHeight) {
                graphics.fill(x + 2, drawY, x + w - 2, drawY + lineHeight, 0x20FFFFFF);
            }

            // Text is centered vertically in its row by (lineHeight - font height) / 2.
            graphics.drawString(font, entry, x + 5, drawY + (lineHeight - this.font.lineHeight) / 2, 0xFF00FF00);
        }

        int total = entries.size();
        // Example: h 120 and lineHeight 12 give visibleCount 10; with 40 entries the thumb is 120
        // * 0.25 = 30 px, maxScroll is 40*12 - 120 = 360, and scrollOffset 180 puts the thumb at y
        // + 45.
        if (total > visibleCount) {
            int sbWidth = 6;
            int sbX = x + w - sbWidth - 2;
            graphics.fill(sbX, y, sbX + sbWidth, y + h, 0xFF333333);
            float ratio = (float) visibleCount / total;
            int barHeight = Math.max(8, (int) (h * ratio));
            int maxScroll = Math.max(0, total * lineHeight - h);
            float scrollRatio = (float) scrollOffset / maxScroll;
            int barY = y + (int) ((h - barHeight) * scrollRatio);
            graphics.fill(sbX, barY, sbX + sbWidth, barY + barHeight, 0xFFAAAAAA);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        // The list sees each mouse event first; the screen's own widgets get it only when the list
        // does not consume it.
        if (list != null && list.mouseClicked(event, isDoubleClick)) return true;
        return super.mouseClicked(event, isDoubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (list != null && list.mouseDragged(event, dragX, dragY)) return true;
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (list != null && list.mouseReleased(event)) return true;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (list != null && list.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void editSelected() {
        // The selected index counts rows of the current filteredList, so it picks the summary at
        // that position in the filtered view.
        int idx = list.getSelectedIndex();
        if (idx >= 0 && idx < filteredList.size()) {
            ModNetworking.sendToServer(new RequestLootTableDataPacket(filteredList.get(idx).id));
        }
    }

    private void resetSelected() {
        int idx = list.getSelectedIndex();
        if (idx >= 0 && idx < filteredList.size()) {
            // Only sends the request; the rows on this screen are not changed here.
            ModNetworking.sendToServer(new ResetLootTablePacket(filteredList.get(idx).id));
        }
    }

    private void reloadDatapacks() {
        // 执行 /reload 命令
        Minecraft mc = Minecraft.getInstance();
        // Sends the reload command through the player's connection; with no player nothing is
        // sent.
        if (mc.player != null) {
            mc.player.connection.sendCommand("reload");
        }
    }
}
