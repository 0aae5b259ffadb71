/*
 * Edits a JSON object of entity conditions with three optional parts: boolean flags, a map from
 * status effect id to amplifier and duration ranges with ambient and visible switches, and a raw
 * nbt string. The initial JSON is parsed once into the flag fields and EffectEntry objects, and
 * from then on those are the state. Every toggle, tab switch, add or remove clears all widgets and
 * calls rebuildWidgets to recreate them from that state, while text boxes write into the entries
 * as they are typed. Confirm serializes the state with buildJson and passes it to the callback
 * before returning to the parent; back returns without calling it.
 */
package com.calledex.visual_loot_edit.gui.screen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class EntityPropertyEditScreen extends Screen {
    private final Screen parent;
    /**
     * Receives the compact JSON string produced by buildJson.
     */
    private final Consumer<String> onConfirm;
    /**
     * Read on the first init, and again by extractNbtString whenever the NBT tab has not been
     * built yet.
     */
    private final String initialJson;

    // 属性标志
    private boolean flagOnFire;
    private boolean flagSneaking;
    private boolean flagSprinting;
    private boolean flagSwimming;
    /**
     * Only flags that are true are written back out, so false and absent end up the same.
     */
    private boolean flagBaby;

    // 状态效果列表
    private final List<EffectEntry> effects = new ArrayList<>();

    // NBT 编辑框
    private EditBox nbtBox;

    // 初始 JSON 只解析一次
    private boolean parsed;

    private enum Tab {
        FLAGS, EFFECTS, NBT
    }
    /**
     * Kept across rebuilds, so toggling a flag or editing an effect stays on the same tab.
     */
    private Tab currentTab = Tab.FLAGS;

    private static final int LEFT = 20;
    private static final int TOP = 30;

    public EntityPropertyEditScreen(String initialJson, Consumer<String> onConfirm, Screen parent) {
        super(Component.translatable("visual_loot_edit.gui.entity_property_edit.title"));
        this.initialJson = initialJson;
        this.onConfirm = onConfirm;
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        // Without this guard, a later init would parse again and append every effect a second
        // time, because parseInitialJson only adds to effects.
        if (!parsed) {
            parseInitialJson();
            parsed = true;
        }
        rebuildWidgets();
    }

    private void parseInitialJson() {
        try {
            // Malformed JSON, a non-object root, or a wrongly typed field throws, and the
            // exception is swallowed. Values read before the failure are kept, so flags may load
            // while effects stop partway.
            JsonObject root = JsonParser.parseString(initialJson).getAsJsonObject();
            // 解析 flags
            if (root.has("flags")) {
                JsonObject flags = root.getAsJsonObject("flags");
                flagOnFire = getBool(flags, "is_on_fire", false);
                flagSneaking = getBool(flags, "is_sneaking", false);
                flagSprinting = getBool(flags, "is_sprinting", false);
                flagSwimming = getBool(flags, "is_swimming", false);
                flagBaby = getBool(flags, "is_baby", false);
            }
            // 解析 effects
            if (root.has("effects")) {
                JsonObject effectsObj = root.getAsJsonObject("effects");
                for (var entry : effectsObj.entrySet()) {
                    // Invalid ids and non-object values are skipped. A bare name such as "speed"
                    // is stored as "minecraft:speed".
                    Identifier effectId = Identifier.tryParse(entry.getKey());
                    if (effectId != null && entry.getValue().isJsonObject()) {
                        JsonObject inst = entry.getValue().getAsJsonObject();
                        EffectEntry ee = new EffectEntry();
                        ee.effectId = effectId.toString();
                        ee.amplifierMin = getInt(inst, "amplifier", "min", 0);
                        ee.amplifierMax = getInt(inst, "amplifier", "max", 0);
                        ee.durationMin = getInt(inst, "duration", "min", 0);
                        ee.durationMax = getInt(inst, "duration", "max", 0);
                        ee.ambient = getBool(inst, "ambient", false);
                        // Defaults: zero ranges, not ambient, visible.
                        ee.visible = getBool(inst, "visible", true);
                        effects.add(ee);
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private boolean getBool(JsonObject obj, String key, boolean def) {
        // An absent key yields def. A present value that cannot be read as a boolean throws into
        // parseInitialJson's catch.
        return obj.has(key) ? obj.get(key).getAsBoolean() : def;
    }

    /**
     * Reads a nested value. For example, {"amplifier":{"min":1}} gives 1 for "min" and def for
     * "max". A missing or non-object parent also gives def.
     */
    private int getInt(JsonObject obj, String parent, String key, int def) {
        if (obj.has(parent) && obj.get(parent).isJsonObject()) {
            JsonObject p = obj.get(parent).getAsJsonObject();
            return p.has(key) ? p.get(key).getAsInt() : def;
        }
        return def;
    }

    @Override
    protected void rebuildWidgets() {
        // Removes every widget, including the text boxes, so each rebuild creates them fresh from
        // the fields and EffectEntry values.
        clearWidgets();

        int top = TOP;
        // 标签页按钮
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.entity_property_edit.flags"),
                b -> { currentTab = Tab.FLAGS; rebuildWidgets(); })
                .pos(LEFT, top).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.entity_property_edit.effects"),
                b -> { currentTab = Tab.EFFECTS; rebuildWidgets(); })
                .pos(LEFT + 65, top).size(60, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.entity_property_edit.nbt"),
                b -> { currentTab = Tab.NBT; rebuildWidgets(); })
                .pos(LEFT + 130, top).size(60, 20).build());
        // Skips the 20 px tab row plus a 5 px gap.
        top += 25;

        switch (currentTab) {
            case FLAGS -> buildFlagsTab(LEFT, top);
            case EFFECTS -> buildEffectsTab(LEFT, top);
            case NBT -> buildNbtTab(LEFT, top);
        }

        // 底部按钮
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.entity_property_edit.confirm"),
                b -> {
                    // Reads the current state, including the NBT box if that tab has been built.
                    String json = buildJson();
                    onConfirm.accept(json);
                    Minecraft.getInstance().setScreen(parent);
                })
                .pos(width / 2 - 105, height - 30)
                .size(100, 20)
                .build());
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.edit.back"),
                b -> Minecraft.getInstance().setScreen(parent))
                .pos(width / 2 + 5, height - 30)
                .size(100, 20)
                .build());
    }

    /**
     * Lays the flags out in two columns 150 px apart, with rows 25 px apart.
     */
    private void buildFlagsTab(int left, int top) {
        addFlagCheckbox(left, top, "is_on_fire", flagOnFire, v -> flagOnFire = v);
        addFlagCheckbox(left + 150, top, "is_sneaking", flagSneaking, v -> flagSneaking = v);
        top += 25;
        addFlagCheckbox(left, top, "is_sprinting", flagSprinting, v -> flagSprinting = v);
        addFlagCheckbox(left + 150, top, "is_swimming", flagSwimming, v -> flagSwimming = v);
        top += 25;
        addFlagCheckbox(left, top, "is_baby", flagBaby, v -> flagBaby = v);
    }

    /**
     * current is the value at build time. The click stores its negation and then rebuilds, so the
     * label and captured value stay in step after each click.
     */
    private void addFlagCheckbox(int x, int y, String flagName, boolean current, Consumer<Boolean> setter) {
        addRenderableWidget(Button.builder(
                Component.literal((current ? "✔ " : "   ") + flagName),
                b -> { setter.accept(!current); rebuildWidgets(); })
                .pos(x, y)
                .size(130, 20)
                .build());
    }

    /**
     * Each effect takes a 45 px row. The add button goes just below the last row, so with no
     * effects it sits at top.
     */
    private void buildEffectsTab(int left, int top) {
        for (int i = 0; i < effects.size(); i++) {
            EffectEntry e = effects.get(i);
            int y = top + i * 45;
            // 效果 ID 按钮
            Button idBtn = Button.builder(Component.literal(e.effectId.isEmpty() ? "选择效果" : e.effectId),
                    b -> Minecraft.getInstance().setScreen(new MobEffectSelectScreen(e.effectId,
                            id -> { e.effectId = id.toString(); rebuildWidgets(); }, this)))
                    .pos(left, y)
                    .size(100, 20)
                    .build();
            addRenderableWidget(idBtn);

            // 放大器 min/max
            EditBox ampMin = new EditBox(font, left + 105, y, 30, 20, Component.literal("ampMin"));
            ampMin.setValue(String.valueOf(e.amplifierMin));
            // Empty or non-numeric text leaves the previous number, so clearing the box keeps the
            // last valid value.
            ampMin.setResponder(s -> { try { e.amplifierMin = Integer.parseInt(s); } catch (Exception ex) {} });
            addRenderableWidget(ampMin);
            EditBox ampMax = new EditBox(font, left + 140, y, 30, 20, Component.literal("ampMax"));
            ampMax.setValue(String.valueOf(e.amplifierMax));
            ampMax.setResponder(s -> { try { e.amplifierMax = Integer.parseInt(s); } catch (Exception ex) {} });
            addRenderableWidget(ampMax);

            // 持续时间 min/max
            EditBox durMin = new EditBox(font, left + 175, y, 30, 20, Component.literal("durMin"));
            durMin.setValue(String.valueOf(e.durationMin));
            // Like the amplifier boxes, these write straight into the entry, which survives
            // rebuilds even though the box does not.
            durMin.setResponder(s -> { try { e.durationMin = Integer.parseInt(s); } catch (Exception ex) {} });
            addRenderableWidget(durMin);
            EditBox durMax = new EditBox(font, left + 210, y, 30, 20, Component.literal("durMax"));
            durMax.setValue(String.valueOf(e.durationMax));
            durMax.setResponder(s -> { try { e.durationMax = Integer.parseInt(s); } catch (Exception ex) {} });
            addRenderableWidget(durMax);

            // 环境/可见 开关
            Button ambientBtn = Button.builder(Component.literal("amb: " + e.ambient),
                    b -> { e.ambient = !e.ambient; rebuildWidgets(); })
                    .pos(left + 250, y).size(50, 20).build();
            addRenderableWidget(ambientBtn);
            Button visibleBtn = Button.builder(Component.literal("vis: " + e.visible),
                    b -> { e.visible = !e.visible; rebuildWidgets(); })
                    .pos(left + 305, y).size(50, 20).build();
            addRenderableWidget(visibleBtn);

            // 删除按钮
            final int idx = i;
            // Removes by the index captured at build time. This stays correct because the list is
            // rebuilt right after each removal.
            addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.entity_property_edit.remove_effect"),
                    b -> { effects.remove(idx); rebuildWidgets(); })
                    .pos(left + 360, y).size(40, 20).build());
        }
        // 添加新效果按钮
        addRenderableWidget(Button.builder(Component.translatable("visual_loot_edit.gui.entity_property_edit.add_effect"),
                b -> { effects.add(new EffectEntry()); rebuildWidgets(); })
                .pos(left, top + effects.size() * 45)
                .size(80, 20)
                .build());
    }

    /**
     * On the first build, the text comes from the initial JSON only when its raw text contains
     * "nbt"; otherwise the box starts empty.
     */
    private void buildNbtTab(int left, int top) {
        // Text typed before is kept when the tab is built again, on a tab click or a resize.
        String nbt = nbtBox != null ? nbtBox.getValue() : initialJson.contains("nbt") ? extractNbtString() : "";
        nbtBox = new EditBox(font, left, top, 200, 100, Component.literal("nbt"));
        // Set before setValue because setValue cuts text to the current limit, which defaults to
        // 32 characters.
        nbtBox.setMaxLength(10000);
        nbtBox.setValue(nbt);
        addRenderableWidget(nbtBox);
    }

    /**
     * Returns the top-level "nbt" string. It returns "" when the key is absent, the JSON is
     * unparsable, or the value is not a primitive.
     */
    private String extractNbtString() {
        try {
            JsonObject root = JsonParser.parseString(initialJson).getAsJsonObject();
            if (!root.has("nbt")) return "";
            return root.get("nbt").getAsString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * For example, with only the baby flag set and one speed entry at defaults, the output is
     * {"flags":{"is_baby":true},"effects":{"minecraft:speed":{"amplifier":{"min":0,"max":0},"duration":{"min":0,"max":0},"ambient":false,"visible":true}}}.
     */
    private String buildJson() {
        JsonObject root = new JsonObject();
        // 构建 flags 对象
        JsonObject flags = new JsonObject();
        if (flagOnFire) flags.addProperty("is_on_fire", true);
        if (flagSneaking) flags.addProperty("is_sneaking", true);
        if (flagSprinting) flags.addProperty("is_sprinting", true);
        if (flagSwimming) flags.addProperty("is_swimming", true);
        if (flagBaby) flags.addProperty("is_baby", true);
        if (flags.size() > 0) root.add("flags", flags);

        // 构建 effects 对象
        if (!effects.isEmpty()) {
            JsonObject effectsObj = new JsonObject();
            for (EffectEntry e : effects) {
                // Rows added but never given an effect are left out.
                if (e.effectId.isEmpty()) continue;
                JsonObject inst = new JsonObject();
                JsonObject amplifier = new JsonObject();
                amplifier.addProperty("min", e.amplifierMin);
                amplifier.addProperty("max", e.amplifierMax);
                inst.add("amplifier", amplifier);
                JsonObject duration = new JsonObject();
                duration.addProperty("min", e.durationMin);
                duration.addProperty("max", e.durationMax);
                inst.add("duration", duration);
                inst.addProperty("ambient", e.ambient);
                inst.addProperty("visible", e.visible);
                // If two rows share an id, the later row replaces the earlier one under that key.
                effectsObj.add(e.effectId, inst);
            }
            // If every row was skipped, no "effects" key is written.
            if (effectsObj.size() > 0) root.add("effects", effectsObj);
        }

        // 构建 nbt 字符串
        // Until the NBT tab is opened, the initial JSON's nbt is kept.
        String nbt = nbtBox != null ? nbtBox.getValue() : extractNbtString();
        // Blank text omits "nbt", and other text is written trimmed.
        if (!nbt.isBlank()) {
            root.addProperty("nbt", nbt.trim());
        }
        return root.toString();
    }

    /**
     * A mutable holder shared by reference with the widget lambdas, so their edits persist across
     * rebuilds.
     */
    private static class EffectEntry {
        String effectId = "";
        int amplifierMin = 0, amplifierMax = 0;
        int durationMin = 0, durationMax = 0;
        boolean ambient = false;
        boolean visible = true;
    }
}
