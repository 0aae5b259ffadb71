// Stand-in for Minecraft's GuiGraphics (stubs/, not the real game): instead of pixels it records what is
// drawn as readable lines ("x,y text"), and the filled rectangles apart.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipPositioner;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public final List<String> lines = new ArrayList<>();
    /** x1, y1, x2, y2, colour of each fill. */
    public final List<int[]> fills = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[] {x1, y1, x2, y2, color});
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        text(x, y, text.getString());
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        text(x - font.width(text) / 2, y, text.getString());
    }

    public void renderItem(ItemStack stack, int x, int y) {
        text(x, y, "item " + BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    public void renderTooltip(Font font, List<ClientTooltipComponent> components, int x, int y,
            ClientTooltipPositioner positioner, Identifier background) {
        text(x, y, "tooltip " + components.stream().map(c -> c.text().text()).collect(Collectors.joining(" / ")));
    }

    public void text(int x, int y, String text) {
        lines.add(x + "," + y + " " + text);
    }
}
