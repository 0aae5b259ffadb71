/*
 * Checks that the three packets carrying Gson trees come back equal after an encode and decode
 * through their own STREAM_CODEC, and that the error form of the loot-table response keeps its
 * message. roundTrip drives each codec against one fresh buffer. fields reads the packets' private
 * fields by reflection, so the comparison goes by the listed field names rather than by the
 * packets' own equality. The Gson values compare by content, since Gson's JsonElement equality is
 * structural.
 */
package com.calledex.visual_loot_edit.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calledex.visual_loot_edit.network.packet.BlacklistDataResponsePacket;
import com.calledex.visual_loot_edit.network.packet.LootTableDataResponsePacket;
import com.calledex.visual_loot_edit.network.packet.SaveLootTablePacket;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/** The packets that carry JSON come back whole through their own codecs. */
class PacketCodecTest {
    private static final Identifier ID = Identifier.fromNamespaceAndPath("minecraft", "chests/simple_dungeon");
    /**
     * One pool holding one weighted item entry, so nested objects, arrays, strings and numbers all
     * pass through the codec.
     */
    private static final JsonObject TABLE = JsonParser.parseString(
            "{\"pools\":[{\"rolls\":1,\"entries\":[{\"type\":\"minecraft:item\",\"name\":\"minecraft:diamond\",\"weight\":5}]}]}")
            .getAsJsonObject();
    private static final JsonObject ORIGINAL = JsonParser.parseString("{\"pools\":[]}").getAsJsonObject();
    /**
     * One record whose original entry is an object nested inside an array element.
     */
    private static final JsonArray BLACKLIST = JsonParser.parseString(
            "[{\"pool\":0,\"entry\":1,\"original\":{\"type\":\"minecraft:item\",\"name\":\"minecraft:bread\"}}]")
            .getAsJsonArray();

    /**
     * Encoding moves only the buffer's writer index, so decoding starts at index zero and reads
     * exactly the bytes just written.
     */
    private static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T packet) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, packet);
        return codec.decode(buf);
    }

    /**
     * getDeclaredField finds only fields declared on the packet's own class, so a renamed or
     * inherited field throws NoSuchFieldException.
     */
    private static Object field(Object packet, String name) throws Exception {
        var field = packet.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(packet);
    }

    private static List<Object> fields(Object packet, String... names) throws Exception {
        List<Object> values = new java.util.ArrayList<>();
        for (String name : names) values.add(field(packet, name));
        return values;
    }

    @Test
    void jsonPacketsComeBackWhole() throws Exception {
        var data = new LootTableDataResponsePacket(ID, TABLE, ORIGINAL, BLACKLIST);
        // valid is listed too, so the decoded packet must be in the data form, not the error form.
        String[] dataFields = {"tableId", "currentJson", "originalJson", "blacklist", "valid"};
        assertEquals(fields(data, dataFields), fields(roundTrip(LootTableDataResponsePacket.STREAM_CODEC, data), dataFields));

        var save = new SaveLootTablePacket(ID, TABLE, BLACKLIST);
        String[] saveFields = {"tableId", "newTableJson", "blacklist"};
        assertEquals(fields(save, saveFields), fields(roundTrip(SaveLootTablePacket.STREAM_CODEC, save), saveFields));

        var blacklist = new BlacklistDataResponsePacket(ID, TABLE, BLACKLIST);
        String[] blacklistFields = {"tableId", "currentJson", "blacklist"};
        assertEquals(fields(blacklist, blacklistFields),
                fields(roundTrip(BlacklistDataResponsePacket.STREAM_CODEC, blacklist), blacklistFields));
    }

    @Test
    void errorFormCarriesItsMessage() {
        // The message holds a non-ASCII character, so losing multi-byte characters on the wire
        // would fail the check.
        var back = roundTrip(LootTableDataResponsePacket.STREAM_CODEC, new LootTableDataResponsePacket("Überlauf: no table"));
        assertFalse(back.isValid());
        assertEquals("Überlauf: no table", back.getErrorMessage());
    }
}
