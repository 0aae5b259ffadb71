/*
 * Drives the mod's screens as an op player. Each test starts a fresh server, opens screens with
 * commands and clicks, and types into EditBoxes found by their message. It then checks drawn text,
 * values handed back into fields, or the JSON saved under the edits folder. Drawn lines have the
 * form "x,y text", which clickText, drawnAt and rows parse for positions and content. Clicks at
 * fixed coordinates depend on the screens' layout.
 */
package com.calledex.visual_loot_edit.gui;

import static com.calledex.visual_loot_edit.TestHost.click;
import static com.calledex.visual_loot_edit.TestHost.command;
import static com.calledex.visual_loot_edit.TestHost.screen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calledex.visual_loot_edit.TestHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.server.permissions.PermissionLevel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the screens as a player does, from `/vle gui` on, and reads what they send, hand back or draw. */
class ScreensTest {
    /**
     * The client returned by the latest start; assertions read its screen and chat.
     */
    private Minecraft mc;

    /**
     * A new server for each test gives every test an empty edits folder and a freshly joined
     * client.
     */
    @BeforeEach
    void start() throws Exception {
        mc = TestHost.start(PermissionLevel.GAMEMASTERS);
    }

    @Test
    void mainScreenFiltersSelectsScrollsAndEditsTheSelectedTable() throws Exception {
        // Twelve extra tables, t10 to t21, in the vle namespace make the list long enough to
        // scroll.
        for (int i = 10; i < 22; i++) TestHost.write("data/vle/loot_table/extra/t" + i + ".json", "{\"pools\":[]}");
        command("vle gui");
        // An upper-case query still finds simple_dungeon, so matching ignores case.
        type("Search loot tables", "DUNGEON");
        // Rows can carry markers after a space, so only the first word is compared.
        assertEquals(List.of("minecraft:chests/simple_dungeon"), rows().stream().map(r -> r.split(" ")[0]).toList());
        type("Search loot tables", "");
        List<String> rows = rows();
        // With the search cleared, the visible rows include both minecraft tables.
        assertEquals(2, rows.stream().filter(r -> r.startsWith("minecraft:")).count());
        mc.screen.mouseScrolled(100, 100, 0, -1);
        // One notch down moves the list by exactly one row.
        assertEquals(rows.get(1), rows().get(0));

        // Pressing at this point and dragging 130 down moves the list far enough that no minecraft
        // row is still visible.
        click(343, 90);
        mc.screen.mouseDragged(new MouseButtonEvent(343, 220), 0, 130);
        rows = rows();
        assertTrue(rows.stream().noneMatch(r -> r.startsWith("minecraft:")), rows.toString());

        // Selects the sixth visible row by clicking its drawn text; Edit Selected then opens that
        // table.
        clickText(rows.get(5));
        click("Edit Selected");
        assertEquals("Editing: " + rows.get(5).split(" ")[0], mc.screen.getTitle().getString());
    }

    @Test
    void editScreenSavesTypedWeightAndCountAndBlacklistsOnlyDeletedOriginals() throws Exception {
        open("minecraft:chests/simple_dungeon");
        // Each pass opens the item picker and clicks cell 1, 2 or 8 of its top row at x = 132 +
        // cell * 18 + 8; for example, cell 8 gives 284.
        for (int cell : new int[] {1, 2, 8}) { // stone, oak log, gold ingot
            click("Add Entry");
            click(132 + cell * 18 + 8, 48);
        }
        // Boxes are matched by label in screen order, so index 0 belongs to the first entry,
        // diamond.
        boxes("Weight").get(0).setValue("3");
        // A range typed as 2-5 is expected to save as set_count with min 2 and max 5.
        boxes("Count").get(0).setValue("2-5");
        // A single number saves as a plain count.
        boxes("Count").get(1).setValue("1"); // iron ingot, 1-4 before

        // Pressing and dragging 85 down scrolls the entries until gold ingot shows at y 167 and
        // diamond has left the view.
        click(404, 100);
        mc.screen.mouseDragged(new MouseButtonEvent(404, 185), 0, 85);
        List<String> lines = screen();
        assertTrue(lines.contains("42,167 Gold Ingot") && !lines.contains("42,100 Diamond"), lines.toString());
        click(350, 106); // delete bread, an original
        click(350, 172); // delete gold ingot, just added
        boxes("Weight").get(1).setValue("heavy");
        click("Save");

        assertEquals("Loot table saved.", mc.chat.get(mc.chat.size() - 1));
        // The remaining originals come first, then the added items that were not deleted, in the
        // order they were added.
        JsonArray entries = entries(saved("chests/simple_dungeon"), 0);
        assertEquals(List.of("minecraft:diamond", "minecraft:iron_ingot", "minecraft:stone", "minecraft:oak_log"),
                names(entries));
        JsonObject diamond = entries.get(0).getAsJsonObject();
        assertEquals(3, diamond.get("weight").getAsInt());
        assertEquals(json("[{'function':'minecraft:set_count','count':{'min':2,'max':5}}]"), diamond.get("functions"));
        // Iron ingot keeps weight 10 after the non-numeric text typed above.
        assertEquals(10, entries.get(1).getAsJsonObject().get("weight").getAsInt());
        assertEquals(json("[{'function':'minecraft:set_count','count':1}]"), entries.get(1).getAsJsonObject().get("functions"));
        // The pool's rolls, which the test never touches, are saved as a uniform 1 to 3.
        assertEquals(json("{'type':'minecraft:uniform','min':1,'max':3}"),
                saved("chests/simple_dungeon").getAsJsonArray("pools").get(0).getAsJsonObject().get("rolls"));
        // Only bread is blacklisted; deleting the just-added gold ingot records nothing.
        JsonArray blacklist = json(Files.readString(TestHost.EDITS.resolve("blacklists.json")))
                .getAsJsonObject().getAsJsonArray("minecraft:chests/simple_dungeon");
        assertEquals(1, blacklist.size());
        assertEquals("minecraft:bread",
                blacklist.get(0).getAsJsonObject().getAsJsonObject("original").get("name").getAsString());
    }

    @Test
    void itemPickerSearchesAndHandsBackTheClickedItem() {
        open("minecraft:blocks/wheat");
        click("Add Entry");
        // Before any search, the picker shows no command_block.
        assertFalse(screen().toString().contains("command_block"));
        type("Search items", "ingot");
        GuiGraphics graphics = new GuiGraphics();
        // Rendering with the mouse at 155,45, over the first filtered cell, draws that item's
        // tooltip.
        mc.screen.render(graphics, 155, 45, 0);
        assertTrue(graphics.lines.contains("155,45 tooltip Gold Ingot"), graphics.lines.toString());
        // Clicking that cell adds Gold Ingot as a new entry row at y 144.
        click(158, 48);
        assertTrue(screen().contains("42,144 Gold Ingot"));
    }

    @Test
    void functionEditorSavesAddedFunctionAndConditionIntoTheEntry() throws Exception {
        openFunctions("minecraft:chests/simple_dungeon");
        click("Add Function");
        click("Apply Bonus");
        // field0 is the function's first parameter box, here the enchantment.
        type("field0", "minecraft:fortune");
        click("Confirm");
        click("Add Condition");
        click("Random Chance");
        type("field0", "");
        click("Confirm"); // adds nothing and stays
        type("field0", "0.25");
        click("Confirm");
        // Save & Back returns to the edit screen, and its Save writes the table.
        click("Save & Back");
        click("Save");

        JsonObject diamond = entries(saved("chests/simple_dungeon"), 0).get(0).getAsJsonObject();
        // Besides the typed enchantment, apply_bonus is saved with uniform_bonus_count and
        // bonusMultiplier 1.
        assertEquals(json("[{'function':'minecraft:apply_bonus','enchantment':'minecraft:fortune',"
                + "'formula':'minecraft:uniform_bonus_count','parameters':{'bonusMultiplier':1}}]"),
                diamond.get("functions"));
        assertEquals(json("[{'condition':'minecraft:random_chance','chance':0.25}]"), diamond.get("conditions"));
    }

    @Test
    void enchantmentPickerTogglesSeveralAndSaveHandsThemBack() {
        openFunctions("minecraft:chests/simple_dungeon");
        click("Add Function");
        click("Random Ench.");
        click("Select");
        clickText("Fortune");
        clickText("Looting");
        // A second click on Fortune toggles it off, which leaves Looting.
        clickText("Fortune");
        click(100, 192); // below the last whole row
        // After the search narrows the list, Silk Touch is added to the earlier choice instead of
        // replacing it.
        type("Search enchantments", "silk");
        clickText("Silk Touch");
        click("Save");
        String chosen = drawnAt(20, 80); // the ids in no set order
        assertTrue(Set.of("[minecraft:looting, minecraft:silk_touch]", "[minecraft:silk_touch, minecraft:looting]")
                .contains(chosen), chosen);

        click("Select");
        clickText("Efficiency");
        // Back drops the Efficiency toggle, so the field still shows the earlier two.
        click("Back");
        assertEquals(chosen, drawnAt(20, 80));
    }

    @Test
    void blockPickerOpensStatePickerWhoseChoiceIsHandedBackWithTheBlock() {
        openFunctions("minecraft:blocks/wheat");
        click("Add Condition");
        click("Block State");
        // Clicking the current block id opens the block picker.
        click("minecraft:wheat");
        type("Search blocks", "command");
        // Choosing a block opens its state picker, where facing and then up are clicked.
        clickText("Command Block");
        clickText("facing");
        clickText("up");
        // Back hands both the block and the chosen state to the condition editor, which draws them
        // at y 105 and 130.
        click("Back");
        assertEquals("[minecraft:command_block]", drawnAt(20, 105));
        assertEquals("[facing = up]", drawnAt(20, 130));
    }

    @Test
    void entityPropertyEditorConfirmHandsBackWhatWasSet() {
        openEntityProperties();
        // A leading mark shows a set flag: this click clears is_on_fire and the next sets is_baby,
        // so only is_baby ends up true.
        click("✔ is_on_fire");
        click("   is_baby");
        click("Effects");
        click("Add Effect");
        // This label opens the effect picker.
        click("选择效果");
        clickText("Speed");
        type("ampMin", "1");
        type("ampMax", "2");
        type("durMin", "20");
        type("durMax", "100");
        // Toggles ambient from false to true.
        click("amb: false");
        click("NBT");
        type("nbt", "{Tags:['boss']}");
        click("NBT");
        click("Confirm");
        JsonElement expected = json("{'flags':{'is_baby':true},'effects':{'minecraft:speed':{'amplifier':{'min':1,'max':2},"
                + "'duration':{'min':20,'max':100},'ambient':true,'visible':true}},'nbt':\"{Tags:['boss']}\"}");
        // The properties are handed back as JSON text in field1; JsonElement equality ignores key
        // order.
        assertEquals(expected, json(box("field1").getValue()));
        // Reopening the editor loads it from field1, and confirming again must hand back the same
        // JSON.
        click("Edit Props");
        click("Confirm"); // the NBT tab unopened
        assertEquals(expected, json(box("field1").getValue()));
    }

    @Test
    void effectPickerMarksTheCurrentEffectAndHandsBackTheClickedOne() {
        openEntityProperties();
        click("Effects");
        click("Add Effect");
        click("选择效果");
        clickText("Poison");
        // Clicking the field that now shows minecraft:poison reopens the picker with Poison as the
        // current effect.
        click("minecraft:poison");

        GuiGraphics graphics = new GuiGraphics();
        mc.screen.render(graphics, -1, -1, 0);
        String poison = graphics.lines.stream().filter(l -> l.endsWith(" Poison")).findFirst().orElseThrow();
        // The Poison text's y minus 4 is its row's top; exactly one fill in that colour must start
        // there, so only the current effect is marked.
        int rowY = Integer.parseInt(poison.split("[, ]")[1]) - 4;
        assertEquals(List.of(rowY), graphics.fills.stream().filter(f -> f[4] == 0x5500FF00).map(f -> f[1]).toList());
        click(100, 200); // below the last row
        type("Search effects", "str");
        clickText("Strength");
        assertEquals("[minecraft:strength]", drawnAt(20, 55));
    }

    @Test
    void toolEditorConfirmHandsBackThePredicate() {
        openFunctions("minecraft:chests/simple_dungeon");
        click("Add Condition");
        click("Match Tool");
        click("Edit Tool");
        click("Enchants");
        click("Add Enchant");
        // This label opens the enchantment picker.
        click("▶ 点击选择附魔");
        clickText("Fortune");
        clickText("Silk Touch");
        click("Save");
        type("min", "1");
        type("max", "3");
        click("Durability");
        type("minDur", "10");
        // Equal minimum and maximum durability save as the single number 10.
        type("maxDur", "10");
        click("Confirm");
        // The tool's item is diamond_pickaxe, and the typed levels become a min/max range on the
        // one saved enchantment.
        assertEquals(json("{'items':['minecraft:diamond_pickaxe'],'durability':10,"
                + "'enchantments':[{'enchantment':'minecraft:silk_touch','levels':{'min':1,'max':3}}]}"),
                json(box("field0").getValue()));

        // An enchantment value that is not a valid id; the editor must still open on it.
        type("field0", "{'enchantments':[{'enchantment':'Not An Id'}]}");
        click("Edit Tool");
        click("Enchants");
        // Clicking the unparsable id still opens the enchantment picker.
        click("Not An Id");
        assertEquals("Select Enchantments", mc.screen.getTitle().getString());
    }

    @Test
    void blacklistRestoreBringsTheWholeEntryBackAndSaveSendsIt() throws Exception {
        // The wheat entry has quality, two functions and a condition, so the restore can be
        // checked field by field.
        String wheat = "{'type':'minecraft:item','name':'minecraft:wheat','quality':3,'functions':[{'function':"
                + "'minecraft:set_count','count':{'min':2,'max':5}},{'function':'minecraft:explosion_decay'}],"
                + "'conditions':[{'condition':"
                + "'minecraft:block_state_property','block':'minecraft:wheat','properties':{'age':'7'}}]}";
        TestHost.write("data/minecraft/loot_table/blocks/wheat.json", json("{'type':'minecraft:block','pools':[{"
                + "'rolls':1,'entries':[" + wheat + ",{'type':'minecraft:item','name':'minecraft:wheat_seeds'}]}]}")
                .toString());
        open("minecraft:blocks/wheat");
        click(350, 105); // delete the wheat entry
        click("View Blacklist");
        // The blacklist shows the deleted entry by type and name, and also as a pool row.
        assertTrue(screen().containsAll(List.of("20,30 item minecraft:wheat", "40,34 Pool 0 - minecraft:wheat")));
        click("Restore");
        click("Save");

        assertEquals("Loot table saved.", mc.chat.get(mc.chat.size() - 1));
        JsonArray entries = entries(saved("blocks/wheat"), 0);
        // The restored entry comes after the seeds entry that remained.
        assertEquals(List.of("minecraft:wheat_seeds", "minecraft:wheat"), names(entries));
        JsonObject restored = entries.get(1).getAsJsonObject();
        assertEquals(json(wheat).getAsJsonObject().get("functions"), restored.get("functions"));
        assertEquals(json(wheat).getAsJsonObject().get("conditions"), restored.get("conditions"));
        assertEquals(3, restored.get("quality").getAsInt());
    }

    /** Opens the edit screen for a table from the main screen: search, click its row, Edit. */
    private static void open(String table) {
        command("vle gui");
        type("Search loot tables", table);
        // After the search, the table is the only row, and this point is inside it.
        click(20, 90);
        click("Edit Selected");
    }

    /** Opens the function editor of the first entry of the first pool (its gear). */
    private static void openFunctions(String table) {
        open(table);
        // Clicks the first entry row's gear.
        click(305, 105);
    }

    private static void openEntityProperties() {
        openFunctions("minecraft:chests/simple_dungeon");
        click("Add Condition");
        // Adds an entity properties condition, and Edit Props opens its editor.
        click("Entity Props");
        click("Edit Props");
    }

    private static EditBox box(String label) {
        return boxes(label).get(0);
    }

    /**
     * Keeps only EditBoxes whose message equals the label, in the screen's child order.
     */
    private static List<EditBox> boxes(String label) {
        return Minecraft.getInstance().screen.children().stream().filter(w -> w instanceof EditBox)
                .map(EditBox.class::cast).filter(b -> b.getMessage().getString().equals(label)).toList();
    }

    /** Types into the open screen's first text field of that label. */
    private static void type(String label, String text) {
        box(label).setValue(text);
    }

    /** Clicks on a text the screen draws. */
    private static void clickText(String text) {
        // Compares the whole text after the first space, so a label that only starts with the text
        // does not match.
        String line = screen().stream().filter(l -> l.substring(l.indexOf(' ') + 1).equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("No " + text + " in " + screen()));
        String[] xy = line.substring(0, line.indexOf(' ')).split(",");
        // Clicks 1 right of and 2 below the text's drawn position, so the click lands on the text.
        click(Integer.parseInt(xy[0]) + 1, Integer.parseInt(xy[1]) + 2);
    }

    /** What the screen draws at this position. */
    private static String drawnAt(int x, int y) {
        // The first line drawn at exactly that position wins.
        return screen().stream().filter(l -> l.startsWith(x + "," + y + " ")).map(l -> l.substring(l.indexOf(' ') + 1))
                .findFirst().orElseThrow(() -> new AssertionError("Nothing at " + x + "," + y + " in " + screen()));
    }

    /** The rows the main screen draws, top first. */
    private static List<String> rows() {
        // Main-screen rows are the lines drawn at x 18, with the position stripped off.
        return screen().stream().filter(l -> l.startsWith("18,")).map(l -> l.substring(l.indexOf(' ') + 1)).toList();
    }

    private static JsonObject saved(String path) throws Exception {
        // Reads an op's saved edit for a minecraft table from the edits folder.
        return json(Files.readString(TestHost.EDITS.resolve("data/minecraft/loot_table/" + path + ".json")))
                .getAsJsonObject();
    }

    private static JsonArray entries(JsonObject table, int pool) {
        return table.getAsJsonArray("pools").get(pool).getAsJsonObject().getAsJsonArray("entries");
    }

    private static List<String> names(JsonArray entries) {
        return entries.asList().stream().map(e -> e.getAsJsonObject().get("name").getAsString()).toList();
    }

    /** JSON with ' for " where that reads easier. */
    private static JsonElement json(String text) {
        // Gson's parseString reads leniently, so single quotes are accepted; JsonElement equality
        // then compares structure, not text.
        return JsonParser.parseString(text);
    }
}
