// Stand-in for Minecraft's ClientTooltipPositioner (stubs/, not the real game).
package net.minecraft.client.gui.screens.inventory.tooltip;

public interface ClientTooltipPositioner {
}
