/*
 * Carries a loot table's current JSON and its blacklist array from server to client, and opens the
 * blacklist editor when the packet arrives. Both JSON values travel as gzip-compressed UTF-8 text
 * behind a VarInt length, in a fixed order: identifier, current JSON, blacklist. On receipt the
 * handler defers to the client thread, wraps the data in an EditableLootTable and shows a
 * BlacklistScreen.
 */
package com.calledex.visual_loot_edit.network.packet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calledex.visual_loot_edit.VisualLootEdit;
import com.calledex.visual_loot_edit.gui.model.EditableLootTable;
import com.calledex.visual_loot_edit.gui.screen.BlacklistScreen;
import com.calledex.visual_loot_edit.util.CompressionUtil;

import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Sent from server to client with blacklist editing data.
 */
public class BlacklistDataResponsePacket implements CustomPacketPayload {

    private final Identifier tableId;
    private final JsonObject currentJson;
    private final JsonArray blacklist;

    public static final Type<BlacklistDataResponsePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath(VisualLootEdit.MODID, "blacklist_data_response")
    );

    /**
     * The decoder must read fields in exactly the order the encoder wrote them. If the two JSON
     * writes were swapped, the decoder would call getAsJsonObject on the array, and Gson rejects
     * that with an exception.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BlacklistDataResponsePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeIdentifier(packet.tableId);
                // Compress and write current JSON
                writeCompressedJson(buf, packet.currentJson);
                // Compress and write blacklist
                writeCompressedJson(buf, packet.blacklist);
            },
            buf -> {
                Identifier id = buf.readIdentifier();
                JsonObject current = readCompressedJson(buf).getAsJsonObject();
                JsonArray blacklist = readCompressedJson(buf).getAsJsonArray();
                return new BlacklistDataResponsePacket(id, current, blacklist);
            }
    );

    /**
     * enqueueWork schedules clientHandle on the client's main thread, where the screen change
     * below takes place.
     */
    public static final IPayloadHandler<BlacklistDataResponsePacket> HANDLER = (payload, context) -> {
        context.enqueueWork(() -> clientHandle(payload));
    };

    public BlacklistDataResponsePacket(Identifier tableId, JsonObject currentJson, JsonArray blacklist) {
        this.tableId = tableId;
        this.currentJson = currentJson;
        this.blacklist = blacklist;
    }

    /**
     * Serialises with Gson's toString, which gives compact JSON, encodes it as UTF-8, gzips it,
     * then writes the compressed byte count as a VarInt ahead of the bytes. For example, a
     * 300-byte compressed body gets a two-byte prefix, because a VarInt holds seven bits per byte
     * and 300 exceeds 127.
     */
    private static void writeCompressedJson(RegistryFriendlyByteBuf buf, JsonElement json) {
        String jsonString = json.toString();
        byte[] bytes = jsonString.getBytes(StandardCharsets.UTF_8);
        byte[] compressed = CompressionUtil.compressGzip(bytes);
        buf.writeVarInt(compressed.length);
        buf.writeBytes(compressed);
    }

    /**
     * Mirror of writeCompressedJson: reads the VarInt length, allocates exactly that many bytes
     * and fills them from the buffer, then gunzips and parses. A wrong length would leave the
     * buffer misaligned for the next field.
     */
    private static JsonElement readCompressedJson(RegistryFriendlyByteBuf buf) {
        int length = buf.readVarInt();
        byte[] compressed = new byte[length];
        buf.readBytes(compressed);
        byte[] decompressed = CompressionUtil.decompressGzip(compressed);
        String jsonString = new String(decompressed, StandardCharsets.UTF_8);
        return JsonParser.parseString(jsonString);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The current JSON is passed to the EditableLootTable twice, filling both of its JSON
     * arguments with the same object. The screen open at that moment is handed to the
     * BlacklistScreen as its last argument.
     */
    private static void clientHandle(BlacklistDataResponsePacket msg) {
        // Create a temporary model with blacklist data
        EditableLootTable model =
                new EditableLootTable(
                        msg.tableId, msg.currentJson, msg.currentJson, msg.blacklist
                );

        // Open blacklist editor screen
        Minecraft.getInstance().setScreen(
                new BlacklistScreen(
                        msg.tableId,
                        model,
                        Minecraft.getInstance().screen
                )
        );
    }
}
