/*
 * Edits a match-tool condition held as JSON: item ids, enchantment and stored-enchantment
 * conditions with level bounds, and durability bounds. init parses initialJson into fields, then
 * rebuildWidgets lays out four tab buttons, the rows of the current tab and confirm/back buttons,
 * and runs again after each tab switch or list change. Edit boxes write straight back into the
 * fields, and the item and enchantment pickers call back into this instance before showing it
 * again. Confirm turns the fields into JSON with buildJson, passes it to onConfirm and returns to
 * the parent screen.
 */
package com.calledex.visual_loot_edit.gui.screen;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calledex.visual_loot_edit.VisualLootEdit;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class MatchToolEditScreen extends Screen {

    private final Screen parent;
    private final Consumer<String> onConfirm;
    private final String initialJson;

    /**
     * Editing state shared by all tabs; widgets are rebuilt from these fields on every change and
     * buildJson reads only them. A null bound means that bound is absent.
     */
    private final List<Identifier> selectedItems = new ArrayList<>();
    private final List<EnchantCondition> enchantments = new ArrayList<>();
    private final List<EnchantCondition> storedEnchantments = new ArrayList<>();
    private Integer durabilityMin, durabilityMax;

    private enum Tab { ITEMS, ENCHANTMENTS, STORED_ENCHANTS, DURABILITY }
    /**
     * Kept across rebuilds, so a change made inside a tab redraws that same tab.
     */
    private Tab currentTab = Tab.ITEMS;

    private static final int LEFT = 20, TOP = 30;

    public MatchToolEditScreen(String initialJson, Consumer<String> onConfirm, Screen parent) {
        super(Component.translatable("visual_loot_edit.gui.match_tool_edit.title"));
        this.initialJson = initialJson;
        this.onConfirm = onConfirm;
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Runs on every init, including when a picker returns with setScreen(this); the widgets
        // are then built from the parsed fields.
        parseInitialJson();
        rebuildWidgets();
    }

    private void parseInitialJson() {
        // Any failure, such as empty or malformed text or an entry of the wrong JSON type, stops
        // parsing at that point; fields filled before it keep their values.
        try {
            JsonElement element = JsonParser.parseString(initialJson);
            if (element.isJsonObject()) {
                JsonObject root = element.getAsJsonObject();
                if (root.has("items")) {
                    for (JsonElement e : root.getAsJsonArray("items")) {
                        Identifier id = Identifier.tryParse(e.getAsString());
                        if (id != null) selectedItems.add(id);
                    }
                }
                if (root.has("durability")) {
                    JsonElement dur = root.get("durability");
                    if (dur.isJsonPrimitive()) {
                        // A plain number means an exact value, stored as equal min and max;
                        // buildJson writes equal bounds back as a plain number.
                        durabilityMin = durabilityMax = dur.getAsInt();
                    } else if (dur.isJsonObject()) {
                        JsonObject durObj = dur.getAsJsonObject();
                        if (durObj.has("min")) durabilityMin = durObj.get("min").getAsInt();
                        if (durObj.has("max")) durabilityMax = durObj.get("max").getAsInt();
                    }
                }
                if (root.has("enchantments")) {
                    for (JsonElement e : root.getAsJsonArray("enchantments")) {
                        enchantments.add(parseEnchantCondition(e.getAsJsonObject()));
                    }
                }
                if (root.has("stored_enchantments")) {
                    for (JsonElement e : root.getAsJsonArray("stored_enchantments")) {
                        storedEnchantments.add(parseEnchantCondition(e.getAsJsonObject()));
                    }
                }
            }
        } catch (Exception e) {
            // JSON 为空或解析失败，使用默认值
        }
    }

    private EnchantCondition parseEnchantCondition(JsonObject obj) {
        EnchantCondition ec = new EnchantCondition();
        if (obj.has("enchantment")) ec.enchantmentId = obj.get("enchantment").getAsString();
        // Levels take the same two shapes as durability: a number sets both bounds, an object sets
        // whichever of min and max it has.
        if (obj.has("levels")) {
            JsonElement lv = obj.get("levels");
            if (lv.isJsonPrimitive()) {
                ec.levelMin = ec.levelMax = lv.getAsInt();
            } else if (lv.isJsonObject()) {
                JsonObject lvObj = lv.getAsJsonObject();
                if (lvObj.has("min")) ec.levelMin = lvObj.get("min").getAsInt();
                if (lvObj.has("max")) ec.levelMax = lvObj.get("max").getAsInt();
            }
        }
        return ec;
    }

    @Override
    protected void rebuildWidgets() {
        // Removes every widget so the tab buttons, the current tab's rows and the bottom buttons
        // are all laid out again from the fields.
        clearWidgets();

        int top = TOP;
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.match_tool_edit.items"), b -> {
            currentTab = Tab.ITEMS; rebuildWidgets();
        }).pos(LEFT, top).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.match_tool_edit.enchantments"), b -> {
            currentTab = Tab.ENCHANTMENTS; rebuildWidgets();
        }).pos(LEFT + 65, top).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.match_tool_edit.stored_enchants"), b -> {
            currentTab = Tab.STORED_ENCHANTS; rebuildWidgets();
        }).pos(LEFT + 130, top).size(80, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.match_tool_edit.durability"), b -> {
            currentTab = Tab.DURABILITY; rebuildWidgets();
        }).pos(LEFT + 215, top).size(60, 20).build());

        top += 25;

        switch (currentTab) {
            case ITEMS -> buildItemsTab(LEFT, top);
            case ENCHANTMENTS -> buildEnchantmentsTab(LEFT, top, enchantments);
            case STORED_ENCHANTS -> buildEnchantmentsTab(LEFT, top, storedEnchantments);
            case DURABILITY -> buildDurabilityTab(LEFT, top);
        }

        // Serializes the fields, hands the JSON to onConfirm and returns to the parent; Back
        // returns without calling onConfirm.
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.entity_property_edit.confirm"), b -> {
            String json = buildJson();
            VisualLootEdit.LOGGER.info("MatchTool JSON output: {}", json);
            onConfirm.accept(json);
            Minecraft.getInstance().setScreen(parent);
        }).pos(width / 2 - 105, height - 30).size(100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.edit.back"), b ->
                Minecraft.getInstance().setScreen(parent)
        ).pos(width / 2 + 5, height - 30).size(100, 20).build());
    }

    private void buildItemsTab(int left, int top) {
        int y = top;
        for (int i = 0; i < selectedItems.size(); i++) {
            Identifier id = selectedItems.get(i);
            // Ids not found in the item registry still get a row, labelled with the id string.
            Optional<Holder.Reference<Item>> itemRef = BuiltInRegistries.ITEM.get(id);
            String name = itemRef.map(ref -> ref.value().getName().getString()).orElse(id.toString());
            // Captures this row's position for its delete button; deleting rebuilds the widgets so
            // later rows get their new positions.
            int idx = i;
            addRenderableWidget(Button.builder(Component.literal(name), b -> { }).pos(left, y).size(150, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.edit.delete"), b -> {
                selectedItems.remove(idx); rebuildWidgets();
            }).pos(left + 155, y).size(40, 20).build());
            y += 22;
        }
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.match_tool_edit.add_item"), b ->
                Minecraft.getInstance().setScreen(new ItemSelectScreen(itemId -> {
                    // A repeat pick is ignored; the widgets are rebuilt before this screen is
                    // shown again.
                    if (!selectedItems.contains(itemId)) selectedItems.add(itemId);
                    rebuildWidgets();
                    Minecraft.getInstance().setScreen(this);
                }, this))
        ).pos(left, y + 5).size(80, 20).build());
    }

    /**
     * Serves both enchantment tabs, editing in place whichever list it is given.
     */
    private void buildEnchantmentsTab(int left, int top, List<EnchantCondition> list) {
        int y = top;
        for (int i = 0; i < list.size(); i++) {
            EnchantCondition ec = list.get(i);
            int idx = i;

            // A new condition has an empty id and shows a prompt instead.
            String enchName = ec.enchantmentId.isEmpty() ? "▶ 点击选择附魔" : ec.enchantmentId;
            addRenderableWidget(Button.builder(Component.literal(enchName), b -> {
                // An id that does not parse starts the picker with nothing selected.
                Identifier parsed = Identifier.tryParse(ec.enchantmentId);
                List<Identifier> cur = ec.enchantmentId.isEmpty() || parsed == null ? List.of() : List.of(parsed);
                Minecraft.getInstance().setScreen(new EnchantSelectScreen(false, cur, newList -> {
                    // Only the first id returned is kept; an empty result clears the id, and
                    // buildEnchantmentsJson then skips the entry.
                    if (!newList.isEmpty()) {
                        ec.enchantmentId = newList.get(0).toString();
                    } else {
                        ec.enchantmentId = "";
                    }
                    rebuildWidgets();
                    Minecraft.getInstance().setScreen(this);
                }, this));
            }).pos(left, y).size(130, 20).build());

            addRenderableWidget(Button.builder(Component.literal("Lvl:"), b -> { }).pos(left + 135, y).size(30, 20).build());
            EditBox minBox = new EditBox(font, left + 170, y, 30, 20, Component.literal("min"));
            minBox.setValue(ec.levelMin != null ? ec.levelMin.toString() : "");
            // Text that is not an integer, including an empty box, sets the bound to null rather
            // than keeping the old value.
            minBox.setResponder(s -> {
                try { ec.levelMin = Integer.parseInt(s); } catch (Exception e) { ec.levelMin = null; }
            });
            addRenderableWidget(minBox);

            EditBox maxBox = new EditBox(font, left + 205, y, 30, 20, Component.literal("max"));
            maxBox.setValue(ec.levelMax != null ? ec.levelMax.toString() : "");
            maxBox.setResponder(s -> {
                try { ec.levelMax = Integer.parseInt(s); } catch (Exception e) { ec.levelMax = null; }
            });
            addRenderableWidget(maxBox);

            addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.edit.delete"), b -> {
                list.remove(idx); rebuildWidgets();
            }).pos(left + 240, y).size(40, 20).build());
            y += 22;
        }
        // Adds an empty condition, which stays out of the JSON until an enchantment is chosen.
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.match_tool_edit.add_enchant"), b -> {
            list.add(new EnchantCondition()); rebuildWidgets();
        }).pos(left, y + 5).size(80, 20).build());
    }

    private void buildDurabilityTab(int left, int top) {
        // Buttons with empty actions act as labels.
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.function_edit.param.min"), b -> { }).pos(left, top).size(60, 20).build());
        EditBox minBox = new EditBox(font, left + 65, top, 50, 20, Component.literal("minDur"));
        minBox.setValue(durabilityMin != null ? durabilityMin.toString() : "");
        minBox.setResponder(s -> {
            try { durabilityMin = Integer.parseInt(s); } catch (Exception e) { durabilityMin = null; }
        });
        addRenderableWidget(minBox);

        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.function_edit.param.max"), b -> { }).pos(left + 120, top).size(60, 20).build());
        EditBox maxBox = new EditBox(font, left + 185, top, 50, 20, Component.literal("maxDur"));
        maxBox.setValue(durabilityMax != null ? durabilityMax.toString() : "");
        maxBox.setResponder(s -> {
            try { durabilityMax = Integer.parseInt(s); } catch (Exception e) { durabilityMax = null; }
        });
        addRenderableWidget(maxBox);
    }

    /**
     * Only non-empty sections are written, so with nothing set the result is "{}".
     */
    private String buildJson() {
        JsonObject root = new JsonObject();
        if (!selectedItems.isEmpty()) {
            JsonArray arr = new JsonArray();
            for (Identifier id : selectedItems) arr.add(id.toString());
            root.add("items", arr);
        }
        if (durabilityMin != null || durabilityMax != null) {
            // Example: min 5 and max 5 give "durability":5, while min 5 alone gives
            // "durability":{"min":5}.
            if (durabilityMin != null && durabilityMin.equals(durabilityMax)) {
                root.addProperty("durability", durabilityMin);
            } else {
                JsonObject dur = new JsonObject();
                if (durabilityMin != null) dur.addProperty("min", durabilityMin);
                if (durabilityMax != null) dur.addProperty("max", durabilityMax);
                root.add("durability", dur);
            }
        }
        buildEnchantmentsJson(root, "enchantments", enchantments);
        buildEnchantmentsJson(root, "stored_enchantments", storedEnchantments);
        return root.toString();
    }

    private void buildEnchantmentsJson(JsonObject root, String key, List<EnchantCondition> list) {
        // Conditions without an id are dropped; if every one is, the key is left out rather than
        // written as an empty array.
        if (list.isEmpty()) return;
        JsonArray arr = new JsonArray();
        for (EnchantCondition ec : list) {
            if (ec.enchantmentId.isEmpty()) continue;
            JsonObject obj = new JsonObject();
            obj.addProperty("enchantment", ec.enchantmentId);
            if (ec.levelMin != null || ec.levelMax != null) {
                if (ec.levelMin != null && ec.levelMin.equals(ec.levelMax)) {
                    obj.addProperty("levels", ec.levelMin);
                } else {
                    JsonObject lv = new JsonObject();
                    if (ec.levelMin != null) lv.addProperty("min", ec.levelMin);
                    if (ec.levelMax != null) lv.addProperty("max", ec.levelMax);
                    obj.add("levels", lv);
                }
            }
            arr.add(obj);
        }
        if (arr.size() > 0) root.add(key, arr);
    }

    /**
     * Mutable holder for one enchantment entry; an empty id marks an entry not yet chosen, and
     * null levels mean that bound is absent.
     */
    private static class EnchantCondition {
        String enchantmentId = "";
        Integer levelMin, levelMax;
    }
}
