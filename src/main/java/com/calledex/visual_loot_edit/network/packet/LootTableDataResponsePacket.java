/*
 * Carries either the full editing data for one loot table or an error text from server to client.
 * A boolean on the wire selects the form. When it is true, three gzip-compressed JSON blocks
 * follow: current table, original table and blacklist. When it is false, only a UTF string
 * follows. Two constructors build the two forms, and the decoder picks one by that boolean. On the
 * client the handler either reports the failure in chat or opens an EditScreen; any exception
 * while building that screen is also reported in chat.
 */
package com.calledex.visual_loot_edit.network.packet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calledex.visual_loot_edit.VisualLootEdit;
import com.calledex.visual_loot_edit.gui.screen.EditScreen;
import com.calledex.visual_loot_edit.util.CompressionUtil;

import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Sent from server to client with loot table editing data.
 */
public class LootTableDataResponsePacket implements CustomPacketPayload {

    private final Identifier tableId;
    private final JsonObject currentJson;
    private final JsonObject originalJson;
    private final JsonArray blacklist;
    /**
     * Chooses the wire form: true means the three JSON fields are sent and errorMessage is not,
     * false means the reverse.
     */
    private final boolean valid;
    private final String errorMessage;

    public static final Type<LootTableDataResponsePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath(VisualLootEdit.MODID, "loot_table_data_response")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, LootTableDataResponsePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                // The identifier is written in both forms, so the decoder always reads it before
                // the validity flag.
                buf.writeIdentifier(packet.tableId);
                buf.writeBoolean(packet.valid);
                if (packet.valid) {
                    // Compress and write JSON data
                    writeCompressedJson(buf, packet.currentJson);
                    writeCompressedJson(buf, packet.originalJson);
                    writeCompressedJson(buf, packet.blacklist);
                } else {
                    buf.writeUtf(packet.errorMessage);
                }
            },
            buf -> {
                Identifier id = buf.readIdentifier();
                boolean valid = buf.readBoolean();
                // In the error form nothing follows the message, so decoding stops here. The
                // identifier read above is not passed on; the error constructor supplies its own
                // fixed one.
                if (!valid) {
                    String error = buf.readUtf();
                    return new LootTableDataResponsePacket(error);
                }
                // Read and decompress JSON data
                JsonObject current = readCompressedJson(buf).getAsJsonObject();
                JsonObject original = readCompressedJson(buf).getAsJsonObject();
                JsonArray blacklist = readCompressedJson(buf).getAsJsonArray();
                return new LootTableDataResponsePacket(id, current, original, blacklist);
            }
    );

    public static final IPayloadHandler<LootTableDataResponsePacket> HANDLER = (payload, context) -> {
        context.enqueueWork(() -> clientHandle(payload));
    };

    /**
     * Valid form; errorMessage is set to an empty string so the field is never null in this form.
     */
    public LootTableDataResponsePacket(Identifier tableId, JsonObject currentJson, JsonObject originalJson, JsonArray blacklist) {
        this.tableId = tableId;
        this.currentJson = currentJson;
        this.originalJson = originalJson;
        this.blacklist = blacklist;
        this.valid = true;
        this.errorMessage = "";
    }

    // Error constructor
    public LootTableDataResponsePacket(String errorMessage) {
        this.tableId = Identifier.fromNamespaceAndPath("error", "error");
        this.currentJson = new JsonObject();
        this.originalJson = new JsonObject();
        this.blacklist = new JsonArray();
        this.valid = false;
        this.errorMessage = errorMessage;
    }

    public boolean isValid() {
        return valid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Same encoding as the blacklist response: compact JSON text, UTF-8 bytes, gzip, then a VarInt
     * byte count followed by the bytes.
     */
    private static void writeCompressedJson(RegistryFriendlyByteBuf buf, JsonElement json) {
        String jsonString = json.toString();
        byte[] bytes = jsonString.getBytes(StandardCharsets.UTF_8);
        byte[] compressed = CompressionUtil.compressGzip(bytes);
        buf.writeVarInt(compressed.length);
        buf.writeBytes(compressed);
    }

    /**
     * Reads back one block written by writeCompressedJson. JsonParser returns a plain JsonElement,
     * so the caller's getAsJsonObject or getAsJsonArray throws if the block has the other shape.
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
     * Runs on the client thread through enqueueWork. The chat message needs a local player, so
     * when there is none the error is not shown.
     */
    private static void clientHandle(LootTableDataResponsePacket msg) {
        if (!msg.isValid()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.displayClientMessage(
                        Component.translatable(
                                "visual_loot_edit.message.load_failed",
                                msg.getErrorMessage()
                        ),
                        false
                );
            }
            return;
        }

        // Open edit screen with loot table data
        try {
            Minecraft.getInstance().setScreen(
                    new EditScreen(
                            msg.tableId,
                            msg.currentJson,
                            msg.originalJson,
                            msg.blacklist,
                            Minecraft.getInstance().screen
                    )
            );
        } catch (Exception e) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                mc.player.displayClientMessage(
                        Component.translatable(
                                "visual_loot_edit.message.load_failed",
                                e.getMessage()
                        ),
                        false
                );
            }
        }
    }
}
