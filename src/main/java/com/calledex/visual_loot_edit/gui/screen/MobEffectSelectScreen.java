/*
 * Lets the player pick a mob effect from the registry and hands its registry key back to a
 * callback. `init` collects every non-null registered effect sorted by display name, and a search
 * box narrows that list as the text changes. `render` draws one 20-pixel row per visible effect
 * below the search box. Clicking a row passes the effect's key to the callback and returns to the
 * parent screen, while the back button returns without calling it. The responder, `render`,
 * `mouseClicked` and `mouseScrolled` all share `filtered` and `scrollOffset`.
 */
package com.calledex.visual_loot_edit.gui.screen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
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
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffect;

public class MobEffectSelectScreen extends Screen {
    /**
     * Compared with `String.valueOf` of each effect's key to tint the row that matches the current
     * selection.
     */
    private final String currentId;
    private final Consumer<Identifier> onSelect;
    private final Screen parent;
    private EditBox search;
    private List<MobEffect> allEffects;
    private List<MobEffect> filtered;
    private int scrollOffset = 0;

    public MobEffectSelectScreen(String currentId, Consumer<Identifier> onSelect, Screen parent) {
        super(Component.translatable("visual_loot_edit.gui.mob_effect_select.title"));
        this.currentId = currentId;
        this.onSelect = onSelect;
        this.parent = parent;
    }

    @Override
    protected void init() {
        allEffects = new ArrayList<>();
        for (MobEffect effect : BuiltInRegistries.MOB_EFFECT) {
            if (effect != null)
                allEffects.add(effect);
        }
        // `init` rebuilds both lists and a fresh search box each time it runs, so filtering starts
        // over with all effects.
        allEffects.sort(Comparator.comparing(e -> e.getDisplayName().getString()));
        filtered = new ArrayList<>(allEffects);

        search = new EditBox(font, width / 2 - 80, 10, 160, 20,
                Component.translatable("visual_loot_edit.gui.mob_effect_select.search"));
        // The match is a case-insensitive substring test on the display name, and empty text
        // matches every effect. The offset goes back to 0 so a shorter list is never shown
        // scrolled past its end.
        search.setResponder(s -> {
            String lower = s.toLowerCase();
            filtered = allEffects.stream()
                    .filter(e -> e.getDisplayName().getString().toLowerCase().contains(lower))
                    .collect(Collectors.toList());
            scrollOffset = 0;
        });
        addRenderableWidget(search);

        addRenderableWidget(Button.builder(
                Component.translatable("visual_loot_edit.gui.edit.back"),
                b -> Minecraft.getInstance().setScreen(parent))
                .pos(width / 2 - 50, height - 30).size(100, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        int y = 35;
        // Rows fill the space between y 35 and 35 pixels above the bottom; for example, a height
        // of 240 gives (240 - 70) / 20 = 8 rows.
        int maxItems = (height - 70) / 20;
        for (int i = 0; i < maxItems; i++) {
            int idx = scrollOffset + i;
            if (idx >= filtered.size())
                break;
            MobEffect effect = filtered.get(idx);
            int lineY = y + i * 20;

            // `String.valueOf` turns a missing key into the text "null" instead of throwing.
            boolean isCurrent = String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(effect)).equals(currentId);
            if (isCurrent) {
                // The green tint for the current effect takes priority over the hover highlight.
                graphics.fill(20, lineY, 180, lineY + 20, 0x5500FF00);
            } else if (mouseX >= 20 && mouseX <= 180 && mouseY >= lineY && mouseY < lineY + 20) {
                graphics.fill(20, lineY, 180, lineY + 20, 0x40FFFFFF);
            }

            graphics.drawString(font, Component.literal(effect.getDisplayName().getString()),
                    22, lineY + 4, 0xFF00FF00);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        double mx = event.x(), my = event.y();
        if (super.mouseClicked(event, isDoubleClick))
            return true;
        // Only the drawn rows take clicks, not the space below the last one.
        if (mx >= 20 && mx <= 180 && my >= 35 && my < 35 + (height - 70) / 20 * 20) {
            // For example, a click at my 78 with offset 3 gives (78 - 35) / 20 = 2, which is index
            // 5.
            int idx = (int) ((my - 35) / 20) + scrollOffset;
            if (idx >= 0 && idx < filtered.size()) {
                Identifier id = BuiltInRegistries.MOB_EFFECT.getKey(filtered.get(idx));
                // A click on a row whose effect has no key is consumed, but it neither selects nor
                // closes the screen.
                if (id != null) {
                    onSelect.accept(id);
                    Minecraft.getInstance().setScreen(parent);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollDeltaX, double scrollDeltaY) {
        int maxItems = (height - 70) / 20;
        // A positive wheel delta (scrolling up) moves toward earlier rows. The upper bound `size -
        // maxItems` keeps the last page full; for example, 20 effects and 8 rows cap the offset at
        // 12.
        scrollOffset = Mth.clamp(scrollOffset - (int) scrollDeltaY, 0, Math.max(0, filtered.size() - maxItems));
        return true;
    }
}
