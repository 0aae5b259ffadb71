/*
 * Lets the user edit the loot functions and conditions attached to one loot-table entry, working
 * on its own lists until the user saves. The constructor copies the entry's two JSON arrays into
 * working lists. One of three modes picks what rebuildWidgets lays out: a scrollable list with
 * per-row delete buttons, or an add panel for functions or for conditions with type buttons and
 * parameter widgets. Each state change updates fields and then calls rebuildWidgets, which
 * discards and recreates every widget from those fields. Child selection screens get this screen
 * as parent and a callback that writes back into the fields and rebuilds. save writes the lists
 * into the entry and returns to the parent.
 */
package com.calledex.visual_loot_edit.gui.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.calledex.visual_loot_edit.gui.model.EditableLootTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public class FunctionEditScreen extends Screen {
    private final Screen parent;
    private final EditableLootTable.Entry entry;
    private final Identifier tableId;   // 战利品表 ID，用于推断默认方块
    /**
     * Working copies of the entry's functions and conditions. In view mode these form one list,
     * functions first and then conditions, and the delete buttons and drawn rows index into that
     * combined order.
     */
    private final List<JsonObject> functions = new ArrayList<>();
    private final List<JsonObject> conditions = new ArrayList<>();

    /**
     * VIEW shows the list; ADD_FUNC and ADD_COND show the matching add panel. Only rebuildWidgets
     * and render branch on it.
     */
    private enum Mode { VIEW, ADD_FUNC, ADD_COND }
    private Mode mode = Mode.VIEW;
    /**
     * Null means no type has been picked yet, so only the type buttons are laid out and no confirm
     * button exists.
     */
    private String selectedFuncType = null;
    private String selectedCondType = null;

    // 添加功能参数
    private EditBox paramCountMin, paramCountMax;
    private EditBox paramEnchantment, paramFormula, paramBonusMultiplier;
    private EditBox paramChance, paramLootingMultiplier;
    /**
     * Enchantment ids picked for enchant_randomly. The select screen's callback refills this same
     * list object, and adding the function empties it.
     */
    private List<Identifier> selectedEnchantments = new ArrayList<>();   // directly hold Identifiers
    private boolean onlyCompatible = true;

    // set_enchantments
    private final List<String> enchantIdValues = new ArrayList<>();
    private final List<String> enchantLevelValues = new ArrayList<>();

    // block_state_property
    private String selectedBlockId = "";
    private String selectedStateKey = "";
    private String selectedStateValue = "";

    // entity_properties
    private EditBox paramEntity;
    /**
     * Text of the entity predicate JSON. It keeps its last value between additions and is parsed
     * only when the condition is confirmed.
     */
    private String entityProperties = "{\"flags\":{\"is_on_fire\":true}}";

    // match_tool
    private String toolPredicate = "{\"items\":[\"minecraft:diamond_pickaxe\"]}";

    /**
     * Scroll position in pixels, clamped to 0..maxScroll. listTop and listBottom are set only by
     * the view-mode layout and are then read by render and mouseScrolled.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;
    private static final int ITEM_HEIGHT = 20;
    private int listTop;
    private int listBottom;

    public FunctionEditScreen(EditableLootTable.Entry entry, Screen parent, Identifier tableId) {
        super(Component.translatable("visual_loot_edit.gui.function_edit.title"));
        this.entry = entry;
        this.parent = parent;
        this.tableId = tableId;
        // getAsJsonObject throws if an element is not a JSON object, so the entry's arrays must
        // hold only objects.
        for (JsonElement e : entry.functions) functions.add(e.getAsJsonObject());
        for (JsonElement e : entry.conditions) conditions.add(e.getAsJsonObject());
    }

    @Override
    protected void init() {
        rebuildWidgets();
    }

    @Override
    protected void rebuildWidgets() {
        // Every layout pass starts from an empty widget set. Without this, each rebuild would
        // stack duplicate buttons on top of the old ones.
        this.clearWidgets();
        int left = 20, top = 30;

        if (mode == Mode.VIEW) {
            addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.function_edit.add_function"), b -> {
                mode = Mode.ADD_FUNC;
                selectedFuncType = null;
                rebuildWidgets();
            }).pos(left, top).size(80, 20).build());

            addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.function_edit.add_condition"), b -> {
                mode = Mode.ADD_COND;
                selectedCondType = null;
                rebuildWidgets();
            }).pos(left + 90, top).size(80, 20).build());

            // The list starts below the two add buttons and ends 5 px above the save button, which
            // sits 30 px from the bottom.
            top += 25;
            this.listTop = top + 5;
            int btnY = this.height - 30;
            this.listBottom = btnY - 5;
            int total = functions.size() + conditions.size();
            int visibleHeight = listBottom - listTop;
            // Example: 10 rows need 200 px; with height 240, listTop is 60 and listBottom 205, so
            // 145 px show and maxScroll is 55.
            this.maxScroll = Math.max(0, total * ITEM_HEIGHT - visibleHeight);
            // Re-clamps after a deletion shrinks the list, so the view never stays scrolled past
            // the last row.
            this.scrollOffset = Math.min(scrollOffset, maxScroll);

            for (int i = 0; i < total; i++) {
                int lineY = listTop + i * ITEM_HEIGHT - scrollOffset;
                // Delete buttons are made for rows from one row height above listTop down to
                // listBottom, so a partly scrolled-off row still gets its button.
                if (lineY < listTop - ITEM_HEIGHT || lineY > listBottom) continue;
                // The loop variable is copied so each lambda keeps its own row index. Because
                // every delete rebuilds, the indexes always match the current lists.
                int index = i;
                Button delBtn = Button.builder(Component.translatable("visual_loot_edit.gui.edit.delete"), b -> {
                    // Indexes below functions.size() are functions; the rest map to conditions by
                    // subtracting that size.
                    if (index < functions.size()) {
                        functions.remove(index);
                    } else {
                        conditions.remove(index - functions.size());
                    }
                    rebuildWidgets();
                }).pos(this.width - 60, lineY).size(40, 18).build();
                addRenderableWidget(delBtn);
            }

            addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.function_edit.save_back"), b -> save())
                    .pos(this.width / 2 - 50, btnY).size(100, 20).build());

        } else if (mode == Mode.ADD_FUNC) {
            // Each panel returns the y just below its last row, so the back button always lands
            // under whatever the panel laid out.
            top = buildFunctionAddPanel(left, top);
            addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.edit.back"), b -> {
                mode = Mode.VIEW; rebuildWidgets();
            }).pos(left, top).size(60, 20).build());
        } else if (mode == Mode.ADD_COND) {
            top = buildConditionAddPanel(left, top);
            addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.edit.back"), b -> {
                mode = Mode.VIEW; rebuildWidgets();
            }).pos(left, top).size(60, 20).build());
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first; the row text is then drawn over the screen, and only in view
        // mode.
        super.render(graphics, mouseX, mouseY, partialTick);
        if (mode != Mode.VIEW) return;

        List<String> allLines = new ArrayList<>();
        for (JsonObject f : functions) {
            String s = f.toString();
            // Long JSON is cut to fit: a 75-character string keeps its first 57 characters plus
            // "...", 60 in total.
            if (s.length() > 60) s = s.substring(0, 57) + "...";
            allLines.add(Component.translatable("visual_loot_edit.gui.function_edit.function_desc", s).getString());
        }
        for (JsonObject c : conditions) {
            String s = c.toString();
            if (s.length() > 60) s = s.substring(0, 57) + "...";
            allLines.add(Component.translatable("visual_loot_edit.gui.function_edit.condition_desc", s).getString());
        }

        int total = allLines.size();
        // Nothing is drawn when the window is too short to give the list any height. This also
        // keeps the divisions below away from a non-positive height.
        if (listBottom <= listTop) return;

        int visibleHeight = listBottom - listTop;
        // Recomputed each frame with the same formula as the layout, so the text and the scrollbar
        // agree with the current list size.
        this.maxScroll = Math.max(0, total * ITEM_HEIGHT - visibleHeight);
        this.scrollOffset = Math.min(scrollOffset, maxScroll);

        for (int i = 0; i < total; i++) {
            int lineY = listTop + i * ITEM_HEIGHT - scrollOffset;
            // Text is drawn only for rows whose top lies inside the list area, a narrower range
            // than the delete buttons use.
            if (lineY < listTop || lineY > listBottom) continue;
            graphics.drawString(font, Component.literal(allLines.get(i)), 20, lineY + 2, 0xFF00FF00);
        }

        if (maxScroll > 0) {
            int barX = this.width - 6;
            graphics.fill(barX, listTop, barX + 4, listBottom, 0xFF333333);
            // Handle size is the visible fraction of the content. In the 10-row example, 145/200
            // gives 0.725, so the handle is 105 px, and at full scroll (55 of 55) it sits 40 px
            // below listTop.
            float ratio = (float) visibleHeight / (total * ITEM_HEIGHT);
            int handleH = Math.max(8, (int)(visibleHeight * ratio));
            // maxScroll is above 0 inside this branch, so the division cannot be by zero.
            int handleY = listTop + (int)((visibleHeight - handleH) * ((float) scrollOffset / maxScroll));
            graphics.fill(barX, handleY, barX + 4, handleY + handleH, 0xFFAAAAAA);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollDeltaX, double scrollDeltaY) {
        // Only wheel movement over the list area in view mode scrolls. Anything else goes to the
        // default handling.
        if (mode == Mode.VIEW && mx >= 20 && mx <= this.width - 10 &&
                my >= listTop && my <= listBottom) {
            // The cast applies after the multiply, so each whole wheel step moves 10 px, and a
            // touchpad's 0.5 moves 5.
            scrollOffset -= (int)(scrollDeltaY * 10);
            if (scrollOffset < 0) scrollOffset = 0;
            if (scrollOffset > maxScroll) scrollOffset = maxScroll;
            // A rebuild is needed so the delete buttons move with the text rows.
            rebuildWidgets();
            return true;
        }
        return super.mouseScrolled(mx, my, scrollDeltaX, scrollDeltaY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        // Clicks are handled entirely by the default widget dispatch.
        return super.mouseClicked(event, isDoubleClick);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    /**
     * Four type buttons in two rows. Once a type is chosen, its parameter widgets and a confirm
     * button follow; the returned y is the first free row.
     */
    private int buildFunctionAddPanel(int left, int top) {
        addFuncTypeButton(left, top, "set_count", "visual_loot_edit.gui.function_edit.type.set_count");
        addFuncTypeButton(left + 85, top, "apply_bonus", "visual_loot_edit.gui.function_edit.type.apply_bonus");
        addFuncTypeButton(left + 170, top, "enchant_randomly", "visual_loot_edit.gui.function_edit.type.enchant_randomly");
        top += 25;
        addFuncTypeButton(left, top, "set_enchantments", "visual_loot_edit.gui.function_edit.type.set_enchantments");
        top += 25;

        // Parameter boxes are recreated from their default values on every rebuild. Text typed
        // into them is lost when another type button is clicked.
        if (selectedFuncType != null) {
            switch (selectedFuncType) {
                case "set_count":
                    addLabelAndField(left, top, Component.translatable("visual_loot_edit.gui.function_edit.param.min"), 30, "1", true, 0);
                    // lastEditBox picks up the box that addLabelAndField has just added, which is
                    // how each field reference is captured.
                    paramCountMin = lastEditBox();
                    addLabelAndField(left + 80, top, Component.translatable("visual_loot_edit.gui.function_edit.param.max"), 30, "1", true, 1);
                    paramCountMax = lastEditBox();
                    top += 25;
                    break;
                case "apply_bonus":
                    addLabelAndField(left, top, Component.translatable("visual_loot_edit.gui.function_edit.param.enchantment"), 100, "minecraft:sharpness", false, 0);
                    paramEnchantment = lastEditBox();
                    top += 25;
                    addLabelAndField(left, top, Component.translatable("visual_loot_edit.gui.function_edit.param.formula"), 140, "minecraft:uniform_bonus_count", false, 1);
                    paramFormula = lastEditBox();
                    top += 25;
                    addLabelAndField(left, top, Component.translatable("visual_loot_edit.gui.function_edit.param.bonus_multiplier"), 60, "1", false, 2);
                    paramBonusMultiplier = lastEditBox();
                    top += 25;
                    break;
                case "enchant_randomly":
                    Component displayText;
                    if (selectedEnchantments.isEmpty()) {
                        displayText = Component.translatable("visual_loot_edit.gui.function_edit.none");
                    } else {
                        displayText = Component.literal(selectedEnchantments.stream()
                                .map(Identifier::toString).collect(Collectors.joining(", ")));
                    }
                    // A button with no action, used only to show the current selection.
                    addRenderableWidget(Button.builder(displayText, b -> {}).pos(left, top).size(200, 20).build());
                    // Opens the enchantment chooser with the current list. The callback replaces
                    // the list's contents, not the list itself, and rebuilds so the label above
                    // updates.
                    addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.function_edit.select_enchantments"), b ->
                            Minecraft.getInstance().setScreen(new EnchantSelectScreen(true,
                                    selectedEnchantments,
                                    newList -> {
                                        selectedEnchantments.clear();
                                        selectedEnchantments.addAll(newList);
                                        rebuildWidgets();
                                    }, this))
                    ).pos(left + 205, top).size(60, 20).build());
                    top += 25;
                    // Each click flips the flag and rebuilds so the label shows the new tick or
                    // cross.
                    addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.function_edit.only_compatible", onlyCompatible ? "✔" : "✘"), b -> {
                        onlyCompatible = !onlyCompatible;
                        rebuildWidgets();
                    }).pos(left, top).size(200, 20).build());
                    top += 25;
                    break;
                case "set_enchantments":
                    // One row per stored enchantment, each 25 px below the last. The add button
                    // then goes under the final row.
                    int rowTop = top;
                    for (int i = 0; i < enchantIdValues.size(); i++) {
                        addEnchantRow(left, rowTop, enchantIdValues.get(i), enchantLevelValues.get(i), i);
                        rowTop += 25;
                    }
                    top = rowTop;
                    addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.function_edit.add_row"), b -> {
                        // A new row starts with no enchantment and level "1". Both lists grow
                        // together, which keeps them the same length.
                        enchantIdValues.add("");
                        enchantLevelValues.add("1");
                        rebuildWidgets();
                    }).pos(left, top).size(60, 20).build());
                    top += 25;
                    break;
            }
            // selectedFuncType is non-null whenever this button exists, so the switch in
            // addFunctionFromParams always has a type.
            addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.function_edit.confirm_add"), b -> addFunctionFromParams())
                    .pos(left, top).size(60, 20).build());
            top += 25;
        }
        return top;
    }

    /**
     * Picking a type only records it and rebuilds. The panel layout then shows that type's
     * parameters.
     */
    private void addFuncTypeButton(int x, int y, String type, String translationKey) {
        addRenderableWidget(Button.builder(Component.translatable(translationKey), b -> {
            selectedFuncType = type; rebuildWidgets();
        }).pos(x, y).size(80, 20).build());
    }

    /**
     * Five condition types laid out over three rows, the same way as the function panel. Unlike
     * the function fields, the block and JSON values live in fields and survive rebuilds.
     */
    private int buildConditionAddPanel(int left, int top) {
        addCondTypeButton(left, top, "random_chance", "visual_loot_edit.gui.function_edit.type.random_chance", 100);
        addCondTypeButton(left + 105, top, "random_chance_with_looting", "visual_loot_edit.gui.function_edit.type.random_chance_with_looting", 160);
        top += 25;
        addCondTypeButton(left, top, "block_state_property", "visual_loot_edit.gui.function_edit.type.block_state_property", 100);
        addCondTypeButton(left + 105, top, "entity_properties", "visual_loot_edit.gui.function_edit.type.entity_properties", 100);
        top += 25;
        addCondTypeButton(left, top, "match_tool", "visual_loot_edit.gui.function_edit.type.match_tool", 100);
        top += 25;

        if (selectedCondType != null) {
            switch (selectedCondType) {
                case "random_chance":
                    addLabelAndField(left, top, Component.translatable("visual_loot_edit.gui.function_edit.param.chance"), 50, "0.5", false, 0);
                    paramChance = lastEditBox();
                    top += 25;
                    break;
                case "random_chance_with_looting":
                    addLabelAndField(left, top, Component.translatable("visual_loot_edit.gui.function_edit.param.chance"), 50, "0.1", false, 0);
                    paramChance = lastEditBox();
                    top += 25;
                    addLabelAndField(left, top, Component.translatable("visual_loot_edit.gui.function_edit.param.looting_multiplier"), 70, "0.05", false, 1);
                    paramLootingMultiplier = lastEditBox();
                    top += 25;
                    break;
                case "block_state_property":
                    // 预填方块（若为空）
                    if (selectedBlockId.isEmpty() && tableId != null && tableId.getPath().startsWith("blocks/")) {
                        // Example: a table id of minecraft:blocks/oak_log gives minecraft:oak_log.
                        // The guess is kept only if the block registry contains it.
                        String blockPath = tableId.getPath().substring("blocks/".length());
                        Identifier defaultBlockId = Identifier.fromNamespaceAndPath(tableId.getNamespace(), blockPath);
                        if (BuiltInRegistries.BLOCK.containsKey(defaultBlockId)) {
                            selectedBlockId = defaultBlockId.toString();
                        }
                    }
                    Component blockBtnText;
                    if (selectedBlockId.isEmpty()) {
                        blockBtnText = Component.translatable("visual_loot_edit.gui.condition.select_block");
                    } else {
                        blockBtnText = Component.literal(selectedBlockId);
                    }
                    addRenderableWidget(Button.builder(blockBtnText, b -> {
                        // Null tells the block chooser that no block is selected yet.
                        Identifier currentId = selectedBlockId.isEmpty() ? null : Identifier.tryParse(selectedBlockId);
                        Minecraft.getInstance().setScreen(new BlockSelectScreen(currentId,
                                selectedStateKey, selectedStateValue,
                                (blockId, propKey, propValue) -> {
                                    selectedBlockId = blockId.toString();
                                    selectedStateKey = propKey;
                                    selectedStateValue = propValue;
                                    rebuildWidgets();
                                }, this));
                    }).pos(left, top).size(180, 20).build());
                    top += 25;
                    Component stateBtnText;
                    if (selectedStateKey.isEmpty()) {
                        stateBtnText = Component.translatable("visual_loot_edit.gui.condition.select_state");
                    } else {
                        stateBtnText = Component.literal(selectedStateKey + " = " + selectedStateValue);
                    }
                    addRenderableWidget(Button.builder(stateBtnText, b -> {
                        // With no block chosen, or an id that is not a registered block, the
                        // button does nothing.
                        if (!selectedBlockId.isEmpty()) {
                            Identifier blockId = Identifier.tryParse(selectedBlockId);
                            if (blockId != null) {
                                // The registry lookup returns an empty Optional for unknown ids,
                                // which becomes a null block here.
                                Optional<Holder.Reference<Block>> blockRef = BuiltInRegistries.BLOCK.get(blockId);
                                Block block = blockRef.map(Holder.Reference::value).orElse(null);
                                if (block != null) {
                                    Minecraft.getInstance().setScreen(new StatePropertySelectScreen(block,
                                            (propName, propValue) -> {
                                                selectedStateKey = propName;
                                                selectedStateValue = propValue;
                                                rebuildWidgets();
                                            }, this));
                                }
                            }
                        }
                    }).pos(left, top).size(200, 20).build());
                    top += 25;
                    break;
                case "entity_properties":
                    // The entity target defaults to "this" and is read back trimmed when the
                    // condition is added.
                    addLabelAndField(left, top, Component.translatable("visual_loot_edit.gui.condition.entity"), 120, "this", false, 0);
                    paramEntity = lastEditBox();
                    top += 25;
                    // What is typed here goes to entityProperties, which addConditionFromParams
                    // reads and the editor screen's callback replaces.
                    addLabelAndField(left, top, Component.translatable("visual_loot_edit.gui.condition.entity_properties_json"), 200, entityProperties, false, 1);
                    lastEditBox().setResponder(text -> entityProperties = text);
                    // The edit button sits right after the JSON box: the label width plus 15 gives
                    // the box's x, then the 200 px box width and a 5 px gap.
                    addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.entity_property_edit.edit_properties"), b -> {
                        Minecraft.getInstance().setScreen(new EntityPropertyEditScreen(entityProperties, newJson -> {
                            entityProperties = newJson;
                            rebuildWidgets();
                        }, this));
                    }).pos(left + font.width(Component.translatable("visual_loot_edit.gui.condition.entity_properties_json")) + 15 + 200 + 5, top)
                            .size(80, 20).build());
                    top += 25;
                    break;
                case "match_tool":
                    // As with the entity properties, typing here and MatchToolEditScreen's
                    // callback both update toolPredicate, which addConditionFromParams uses.
                    addLabelAndField(left, top, Component.translatable("visual_loot_edit.gui.condition.tool_predicate_json"), 250, toolPredicate, false, 0);
                    lastEditBox().setResponder(text -> toolPredicate = text);
                    addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.match_tool_edit.edit_tool"), b -> {
                        Minecraft.getInstance().setScreen(new MatchToolEditScreen(toolPredicate, newJson -> {
                            toolPredicate = newJson;
                            rebuildWidgets();
                        }, this));
                    }).pos(left + font.width(Component.translatable("visual_loot_edit.gui.condition.tool_predicate_json")) + 15 + 250 + 5, top)
                            .size(80, 20).build());
                    top += 25;
                    break;
            }
            // A number or JSON that does not parse adds nothing and leaves the panel open.
            addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.function_edit.confirm_add"), b -> {
                // Both failures happen before the condition is appended, so the list is left
                // unchanged.
                try { addConditionFromParams(); } catch (NumberFormatException | JsonParseException ignored) {}
            }).pos(left, top).size(60, 20).build());
            top += 25;
        }
        return top;
    }

    /**
     * Takes a width so that longer type names can get wider buttons.
     */
    private void addCondTypeButton(int x, int y, String type, String translationKey, int width) {
        addRenderableWidget(Button.builder(Component.translatable(translationKey), b -> {
            selectedCondType = type; rebuildWidgets();
        }).pos(x, y).size(width, 20).build());
    }

    // ==================== 附魔行组件 ====================
    private void addEnchantRow(int x, int y, String currentId, String level, int rowIndex) {
        // One row for set_enchantments: a chooser button showing the id, then a 40 px level box
        // 130 px to its right.
        Component buttonText;
        if (currentId.isEmpty()) {
            buttonText = Component.translatable("visual_loot_edit.gui.function_edit.select_enchantment");
        } else {
            buttonText = Component.literal(currentId);
        }
        Button selectBtn = Button.builder(buttonText, b -> {
            // The chooser gets a list of at most one id. tryParse returns null for text that is
            // not a valid id.
            List<Identifier> currentList = currentId.isEmpty() ? Collections.emptyList()
                    : Collections.singletonList(Identifier.tryParse(currentId));
            Minecraft.getInstance().setScreen(new EnchantSelectScreen(false, currentList,
                    newList -> {
                        // The chooser returns a list. Only its first id is used, and an empty
                        // result clears the row.
                        if (!newList.isEmpty()) {
                            enchantIdValues.set(rowIndex, newList.get(0).toString());
                        } else {
                            enchantIdValues.set(rowIndex, "");
                        }
                        rebuildWidgets();
                    }, this));
        }).pos(x, y).size(120, 20).build();
        addRenderableWidget(selectBtn);

        EditBox levelBox = new EditBox(font, x + 130, y, 40, 20, Component.literal("level" + rowIndex));
        levelBox.setValue(level);
        levelBox.setResponder(text -> {
            while (enchantLevelValues.size() <= rowIndex) enchantLevelValues.add("1");
            enchantLevelValues.set(rowIndex, text);
        });
        addRenderableWidget(levelBox);
    }

    // ==================== 辅助 ====================
    private void addLabelAndField(int x, int y, Component label, int fieldWidth, String defaultValue, boolean numericOnly, int index) {
        // The label is a button with no action, 10 px wider than its text. The box starts 15 px
        // after the text, leaving a 5 px gap. The index only feeds the box's accessible name.
        addRenderableWidget(Button.builder(label, b -> {}).pos(x, y).size(font.width(label) + 10, 20).build());
        EditBox box = new EditBox(font, x + font.width(label) + 15, y, fieldWidth, 20, Component.literal("field" + index));
        box.setMaxLength(500);
        box.setValue(defaultValue);
        addRenderableWidget(box);
    }

    private EditBox lastEditBox() {
        // rebuildWidgets() 清空了旧 children，所以每次遍历只找到本轮最后添加的
        // EditBox，不影响之前已存储的引用
        List<? extends GuiEventListener> list = children();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof EditBox box) return box;
        }
        // Null only if no edit box has been added since the last clear.
        return null;
    }

    // ==================== 生成 JSON ====================
    private void addFunctionFromParams() {
        // Builds one function object from the current parameter widgets, appends it, and returns
        // to view mode.
        JsonObject func = new JsonObject();
        switch (selectedFuncType) {
            case "set_count":
                // Bad or empty text falls back to 1. Equal bounds give a plain count ("3","3"
                // gives 3); different bounds give a range ("1","4" gives {"min":1,"max":4}).
                int min = parseInt(paramCountMin.getValue(), 1);
                int max = parseInt(paramCountMax.getValue(), 1);
                func.addProperty("function", "minecraft:set_count");
                if (min == max) {
                    func.addProperty("count", min);
                } else {
                    JsonObject range = new JsonObject();
                    range.addProperty("min", min);
                    range.addProperty("max", max);
                    func.add("count", range);
                }
                break;
            case "apply_bonus":
                func.addProperty("function", "minecraft:apply_bonus");
                // The enchantment and formula strings are stored trimmed, without any registry
                // check.
                func.addProperty("enchantment", paramEnchantment.getValue().trim());
                func.addProperty("formula", paramFormula.getValue().trim());
                JsonObject params = new JsonObject();
                // Parsed as a whole number; text that is not an integer falls back to 1.
                params.addProperty("bonusMultiplier", parseInt(paramBonusMultiplier.getValue(), 1));
                func.add("parameters", params);
                break;
            case "enchant_randomly":
                func.addProperty("function", "minecraft:enchant_randomly");
                JsonArray arr = new JsonArray();
                // Reads the enchantment registry from the client's loaded level, so a world must
                // be open.
                Registry<Enchantment> enchantRegistry = Minecraft.getInstance().level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                for (Identifier id : selectedEnchantments) {
                    // Ids that are null or unknown to the registry are dropped without notice.
                    if (id != null && enchantRegistry.containsKey(id)) {
                        arr.add(id.toString());
                    }
                }
                func.add("options", arr);
                func.addProperty("only_compatible", onlyCompatible);
                // Cleared so the next enchant_randomly starts with an empty selection.
                selectedEnchantments.clear();
                break;
            case "set_enchantments":
                func.addProperty("function", "minecraft:set_enchantments");
                JsonObject enchMap = new JsonObject();
                Registry<Enchantment> enchReg = Minecraft.getInstance().level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                for (int i = 0; i < enchantIdValues.size(); i++) {
                    String eId = enchantIdValues.get(i);
                    if (!eId.isEmpty()) {
                        Identifier enchantId = Identifier.tryParse(eId);
                        if (enchantId != null && enchReg.containsKey(enchantId)) {
                            // A row without a level entry is treated as level 1.
                            String levelStr = (i < enchantLevelValues.size()) ? enchantLevelValues.get(i) : "1";
                            int level = parseInt(levelStr, 1);
                            // Levels below 1 become 1. Rows that repeat an id overwrite the same
                            // key, so the last such row wins.
                            enchMap.addProperty(eId, Math.max(1, level));
                        }
                    }
                }
                func.add("enchantments", enchMap.size() == 0 ? new JsonObject() : enchMap);
                break;
        }
        // Returning to view mode and clearing the enchantment rows lets the next set_enchantments
        // start empty. selectedFuncType is reset when the add-function button is pressed.
        functions.add(func);
        mode = Mode.VIEW;
        enchantIdValues.clear();
        enchantLevelValues.clear();
        rebuildWidgets();
    }

    private void addConditionFromParams() {
        // Builds one condition from the panel's widgets and fields. Number and JSON parsing can
        // throw here, before anything is appended.
        JsonObject cond = new JsonObject();
        switch (selectedCondType) {
            case "random_chance":
                cond.addProperty("condition", "minecraft:random_chance");
                // Text that is not a number throws at this point, so no condition is added.
                cond.addProperty("chance", Double.parseDouble(paramChance.getValue().trim()));
                break;
            case "random_chance_with_looting":
                cond.addProperty("condition", "minecraft:random_chance_with_looting");
                cond.addProperty("chance", Double.parseDouble(paramChance.getValue().trim()));
                cond.addProperty("looting_multiplier", Double.parseDouble(paramLootingMultiplier.getValue().trim()));
                break;
            case "block_state_property":
                // No block chosen yet adds nothing, as the condition needs one.
                if (selectedBlockId.isEmpty()) return;
                cond.addProperty("condition", "minecraft:block_state_property");
                cond.addProperty("block", selectedBlockId);
                JsonObject props = new JsonObject();
                if (!selectedStateKey.isEmpty()) {
                    // At most one state property is stored, since only one key and value can be
                    // selected.
                    props.addProperty(selectedStateKey, selectedStateValue);
                }
                cond.add("properties", props);
                break;
            case "entity_properties":
                cond.addProperty("condition", "minecraft:entity_properties");
                cond.addProperty("entity", paramEntity.getValue().trim());
                // Malformed JSON throws while parsing, so the condition is not appended.
                cond.add("predicate", JsonParser.parseString(entityProperties));
                break;
            case "match_tool":
                cond.addProperty("condition", "minecraft:match_tool");
                cond.add("predicate", JsonParser.parseString(toolPredicate));
                break;
        }
        // The block, state, entity and tool values are not reset, so the next condition of the
        // same type starts with them.
        conditions.add(cond);
        mode = Mode.VIEW;
        rebuildWidgets();
    }

    /**
     * Trims, then parses. Any failure returns the default: " 5 " gives 5, while "abc" or "2.5"
     * gives def.
     */
    private int parseInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    private String filterValidEnchantments(String rawInput) {
        if (rawInput.isEmpty()) return "";
        String[] parts = rawInput.split(",");
        List<String> valid = new ArrayList<>();
        Registry<Enchantment> enchantRegistry = Minecraft.getInstance().level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT);
        for (String ench : parts) {
            String trimmed = ench.trim();
            Identifier enchId = Identifier.tryParse(trimmed);
            if (enchId != null && enchantRegistry.containsKey(enchId)) {
                valid.add(trimmed);
            }
        }
        return String.join(",", valid);
    }

    /**
     * Fresh arrays replace the entry's lists, so the entry ends up with exactly the working lists
     * in their current order. Only this step changes the entry.
     */
    private void save() {
        entry.functions = new JsonArray();
        for (JsonObject f : functions) entry.functions.add(f);
        entry.conditions = new JsonArray();
        for (JsonObject c : conditions) entry.conditions.add(c);
        Minecraft.getInstance().setScreen(parent);
    }
}
