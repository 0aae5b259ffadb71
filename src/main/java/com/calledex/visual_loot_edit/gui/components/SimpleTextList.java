/*
 * A scrollable, selectable list widget over text entries that draws nothing of its own, so its
 * getters expose everything needed to draw it. Scrolling is kept in pixels and clamped to the
 * overflow of content height over widget height. A click on the right-hand strip starts a
 * scrollbar drag, which lasts until the button is released; a click anywhere else selects the row
 * under the pointer.
 */
package com.calledex.visual_loot_edit.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class SimpleTextList extends AbstractWidget {
    private final List<Component> entries = new ArrayList<>();
    private final int lineHeight;
    /**
     * Pixel offset into the content, kept between 0 and maxScroll(), not a row index.
     */
    private int scrollOffset = 0;
    /**
     * -1 means nothing is selected.
     */
    private int selected = -1;
    private boolean draggingScrollbar = false;
    private final int scrollBarWidth = 6;

    public SimpleTextList(int x, int y, int width, int height, int lineHeight) {
        super(x, y, width, height, Component.empty());
        this.lineHeight = lineHeight;
    }

    /**
     * Scroll and selection are reset because old indices would point at unrelated entries in the
     * new list.
     */
    public void setEntries(List<Component> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        this.scrollOffset = 0;
        this.selected = -1;
    }

    public int getSelectedIndex() {
        return selected;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public List<Component> getEntries() {
        return entries;
    }

    private int visibleEntries() {
        return Math.max(0, this.height / lineHeight);
    }

    private int maxScroll() {
        // Example: 10 entries with lineHeight 12 give 120 px of content; in an 80 px widget that
        // is 40, and a list that fits gives 0.
        return Math.max(0, entries.size() * lineHeight - this.height);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // 完全禁用默认渲染
        // 这个方法不调用 super，确保不渲染背景
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        if (!this.isMouseOver(mouseX, mouseY)) return false;
        
        // 处理滚动条拖动
        if (mouseX >= this.getX() + this.width - scrollBarWidth - 2 && mouseX <= this.getX() + this.width - 2) {
            this.draggingScrollbar = true;
            return true;
        }
        
        // 处理列表项选择
        int relativeY = (int)(mouseY - this.getY()) + scrollOffset;
        int idx = relativeY / lineHeight;
        if (idx >= 0 && idx < entries.size()) {
            selected = idx;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (draggingScrollbar) {
            int max = maxScroll();
            if (max > 0) {
                // Maps the pointer's position within the widget proportionally onto the scroll
                // range; dragging outside the widget gives a ratio outside 0..1, which the clamp
                // absorbs. Example: halfway down with max 40 gives 20.
                float ratio = (float)(event.y() - getY()) / height;
                scrollOffset = (int)(ratio * max);
                scrollOffset = Mth.clamp(scrollOffset, 0, max);
            }
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.isMouseOver(mouseX, mouseY)) {
            // The cast applies after the multiply, so each whole unit of delta moves one line
            // height and a touchpad's fraction moves part of one. Positive deltas reduce the offset.
            scrollOffset -= (int) (scrollY * lineHeight);
            scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        // do nothing
    }
}
