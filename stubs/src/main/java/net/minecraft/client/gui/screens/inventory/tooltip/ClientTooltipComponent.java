// Stand-in for Minecraft's ClientTooltipComponent (stubs/, not the real game): one line of a tooltip.
package net.minecraft.client.gui.screens.inventory.tooltip;

import net.minecraft.util.FormattedCharSequence;

public interface ClientTooltipComponent {
    FormattedCharSequence text();

    static ClientTooltipComponent create(FormattedCharSequence text) {
        return () -> text;
    }
}
