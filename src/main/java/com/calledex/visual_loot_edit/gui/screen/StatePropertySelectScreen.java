/*
 * Shows a block's state properties in a scrollable left column and the possible values of the
 * selected property in a column to its right. Clicking a value passes the property name and the
 * value's name to the callback and returns to the parent screen. `init` sets the selection to the
 * first property, and it changes when a property row is clicked. `render`, `mouseClicked` and
 * `mouseScrolled` each recompute the same layout from the screen height and the constants, so the
 * three must stay in step. Only the property column scrolls; values are drawn unscrolled, one row
 * each from the top.
 */
package com.calledex.visual_loot_edit.gui.screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public class StatePropertySelectScreen extends Screen {
    private final Block block;
    private final BiConsumer<String, String> onPropertyValueSelected;
    private final Screen parentScreen;
    private List<Property<?>> properties;
    /**
     * Stays null for a block with no properties, and while null the value column is neither drawn
     * nor clickable.
     */
    private String selectedPropertyName = null;
    private List<String> currentPropertyValues = new ArrayList<>();
    private int scrollOffset = 0;
    private static final int TOP_PADDING = 30;
    private static final int BOTTOM_BUTTON_Y_OFFSET = 35;
    private static final int ENTRY_HEIGHT = 20;
    private static final int LIST_LEFT = 20;
    private static final int LIST_WIDTH = 200;
    private static final int SCROLLBAR_WIDTH = 6;

    public StatePropertySelectScreen(Block block, BiConsumer<String, String> onPropertyValueSelected,
            Screen parent) {
        super(Component.translatable("visual_loot_edit.gui.state_property.title", block.getName()));
        this.block = block;
        this.onPropertyValueSelected = onPropertyValueSelected;
        this.parentScreen = parent;
    }

    @Override
    protected void init() {
        super.init();
        this.properties = new ArrayList<>(block.getStateDefinition().getProperties());
        // The null check keeps the chosen property when `init` runs again, for example after a
        // resize, instead of resetting to the first one.
        if (!properties.isEmpty() && selectedPropertyName == null) {
            selectedPropertyName = properties.get(0).getName();
            currentPropertyValues = getPropertyValues(selectedPropertyName);
        }

        addRenderableWidget(Button.builder(
                Component.translatable("visual_loot_edit.gui.edit.back"),
                b -> Minecraft.getInstance().setScreen(parentScreen))
                .pos(width / 2 - 50, height - BOTTOM_BUTTON_Y_OFFSET)
                .size(100, ENTRY_HEIGHT).build());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private List<String> getPropertyValues(String propName) {
        if (propName == null)
            return Collections.emptyList();
        Property prop = block.getStateDefinition().getProperty(propName);
        if (prop == null)
            return Collections.emptyList();
        List<String> values = new ArrayList<>();
        for (Object val : prop.getPossibleValues()) {
            // `getName(value)` yields the value's serialized name, for example "true" or "false"
            // for a boolean property.
            values.add(prop.getName((Comparable) val));
        }
        return values;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int left = LIST_LEFT;
        int top = TOP_PADDING;

        // Title
        graphics.drawString(font, Component.translatable("visual_loot_edit.gui.state_property.select_property"),
                left, top - 12, 0xFF00FF00);

        // Property list
        int propListBottom = height - BOTTOM_BUTTON_Y_OFFSET - 10;
        // For example, a height of 240 gives `propListBottom` 195, `visibleHeight` 165 and
        // `maxVisible` 8, leaving a 5-pixel strip below the last whole row.
        int visibleHeight = propListBottom - top;
        int maxVisible = visibleHeight / ENTRY_HEIGHT;
        int maxScroll = Math.max(0, properties.size() - maxVisible);
        // Clamping on every frame keeps the offset valid when the height has changed since the
        // last scroll.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));

        // Draw properties list
        graphics.fill(left, top, left + 100, propListBottom, 0x20FFFFFF);
        for (int i = 0; i < maxVisible; i++) {
            int idx = scrollOffset + i;
            if (idx >= properties.size())
                break;
            var prop = properties.get(idx);
            int y = top + i * ENTRY_HEIGHT;
            boolean isSelected = prop.getName().equals(selectedPropertyName);
            if (isSelected) {
                graphics.fill(left, y, left + 100, y + ENTRY_HEIGHT, 0x5500FF00);
            } else if (mouseX >= left && mouseX <= left + 100 && mouseY >= y && mouseY < y + ENTRY_HEIGHT) {
                graphics.fill(left, y, left + 100, y + ENTRY_HEIGHT, 0x40FFFFFF);
            }
            graphics.drawString(font, Component.literal(prop.getName()), left + 4, y + 4, 0xFF00FF00);
        }

        // Value list
        if (selectedPropertyName != null) {
            int valuesLeft = left + 110;
            graphics.fill(valuesLeft, top, valuesLeft + 150, propListBottom, 0x20FFFFFF);
            graphics.drawString(font, Component.translatable("visual_loot_edit.gui.state_property.select_value"),
                    valuesLeft, top - 12, 0xFF00FF00);
            for (int i = 0; i < currentPropertyValues.size(); i++) {
                String value = currentPropertyValues.get(i);
                int y = top + i * ENTRY_HEIGHT;
                if (mouseX >= valuesLeft && mouseX <= valuesLeft + 150 &&
                        mouseY >= y && mouseY < y + ENTRY_HEIGHT) {
                    graphics.fill(valuesLeft, y, valuesLeft + 150, y + ENTRY_HEIGHT, 0x40FFFFFF);
                }
                graphics.drawString(font, Component.literal(value), valuesLeft + 4, y + 4, 0xFF00FF00);
            }
        }

        // Draw Scrollbar
        if (maxScroll > 0) {
            int scrollbarX = left + 100 + 2;
            graphics.fill(scrollbarX, top, scrollbarX + SCROLLBAR_WIDTH, propListBottom, 0xFF333333);
            // The handle is sized to the visible share and placed by the scroll share. For
            // example, with 20 properties and 8 visible, the ratio is 0.4 and the handle is 66
            // pixels (never under 8). At offset 6 of 12 the handle sits at 30 + (165 - 66) * 0.5 =
            // 79.
            float ratio = (float) maxVisible / properties.size();
            int handleHeight = Math.max(8, (int) (visibleHeight * ratio));
            float scrollRange = properties.size() - maxVisible;
            float currentScrollRatio = scrollRange > 0 ? scrollOffset / scrollRange : 0.0f;
            int handleY = top + (int) ((visibleHeight - handleHeight) * currentScrollRatio);
            graphics.fill(scrollbarX, handleY, scrollbarX + SCROLLBAR_WIDTH, handleY + handleHeight, 0xFFAAAAAA);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();

        if (super.mouseClicked(event, isDoubleClick))
            return true;

        int left = LIST_LEFT;
        int top = TOP_PADDING;
        int listBottom = height - BOTTOM_BUTTON_Y_OFFSET - 10;
        int maxVisible = (listBottom - top) / ENTRY_HEIGHT;

        // Same bounds as the drawn property rows, not the strip below the last whole row.
        if (mouseX >= left && mouseX <= left + 100 && mouseY >= top && mouseY < top + maxVisible * ENTRY_HEIGHT) {
            // For example, mouseY 75 with top 30 gives relativeY 45, which is row 2 before the
            // scroll offset is added.
            int relativeY = (int) mouseY - top;
            int clickedIdx = scrollOffset + (relativeY / ENTRY_HEIGHT);
            if (clickedIdx >= 0 && clickedIdx < properties.size()) {
                var prop = properties.get(clickedIdx);
                // Picking a property only reloads its values; the screen stays open so a value can
                // be chosen next.
                selectedPropertyName = prop.getName();
                currentPropertyValues = getPropertyValues(selectedPropertyName);
                return true;
            }
        }

        if (selectedPropertyName != null) {
            int valuesLeft = left + 110;
            // The index is not shifted by `scrollOffset`, which matches how `render` draws values
            // from the top of the column.
            if (mouseX >= valuesLeft && mouseX <= valuesLeft + 150 && mouseY >= top && mouseY < listBottom) {
                int relativeY = (int) mouseY - top;
                int clickedIdx = relativeY / ENTRY_HEIGHT;
                if (clickedIdx >= 0 && clickedIdx < currentPropertyValues.size()) {
                    String value = currentPropertyValues.get(clickedIdx);
                    // The callback receives the property name and the value's serialized name, and
                    // then control returns to the parent screen.
                    onPropertyValueSelected.accept(selectedPropertyName, value);
                    Minecraft.getInstance().setScreen(parentScreen);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollDeltaX, double scrollDeltaY) {
        int left = LIST_LEFT;
        int top = TOP_PADDING;
        int listBottom = height - BOTTOM_BUTTON_Y_OFFSET - 10;
        int maxVisible = (listBottom - top) / ENTRY_HEIGHT;
        int maxScroll = Math.max(0, properties.size() - maxVisible);
        int listWidth = 100 + SCROLLBAR_WIDTH; // Include scrollbar area

        // Only the horizontal position is checked, so the wheel scrolls the property column at any
        // height within that span. Elsewhere the event goes to the default handler.
        if (mouseX >= left && mouseX <= left + listWidth) {
            // Each wheel step moves two rows, and a positive delta moves toward the first
            // property.
            scrollOffset -= (int) (scrollDeltaY * 2);
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScroll));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollDeltaX, scrollDeltaY);
    }
}
