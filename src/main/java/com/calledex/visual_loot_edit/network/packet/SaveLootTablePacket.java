/*
 * Sends an edited loot table and its blacklist from the client to the server and reports the
 * outcome. On the wire the identifier comes first. Each JSON value follows as a gzip-compressed
 * UTF-8 string behind a varint length, and the values are read back in that same order. The
 * handler runs on the main thread and requires gamemaster command level. It passes the table JSON
 * and blacklist to EditDataManager.save and replies with a ReloadConfirmPacket whose flag is true
 * when save returned no error string.
 */
package com.calledex.visual_loot_edit.network.packet;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calledex.visual_loot_edit.VisualLootEdit;
import com.calledex.visual_loot_edit.loot.EditDataManager;
import com.calledex.visual_loot_edit.network.ModNetworking;
import com.calledex.visual_loot_edit.util.CompressionUtil;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.jetbrains.annotations.NotNull;

public class SaveLootTablePacket implements CustomPacketPayload {

    private final Identifier tableId;
    private final JsonObject newTableJson;
    private final JsonArray blacklist;

    public static final Type<@NotNull SaveLootTablePacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath(VisualLootEdit.MODID, "save_loot_table"));

    public static final StreamCodec<@NotNull RegistryFriendlyByteBuf, @NotNull SaveLootTablePacket> STREAM_CODEC = StreamCodec.of(
        (buf, packet) -> {
            buf.writeIdentifier(packet.tableId);
            writeCompressedJson(buf, packet.newTableJson);
            writeCompressedJson(buf, packet.blacklist);
        },
        buf -> {
            Identifier id = buf.readIdentifier();
            // The first blob must hold a JSON object and the second a JSON array; Gson's
            // getAsJsonObject and getAsJsonArray throw otherwise, so decoding fails instead of
            // building a packet with the wrong shape.
            JsonObject tableJson = readCompressedJson(buf).getAsJsonObject();
            JsonArray blacklist = readCompressedJson(buf).getAsJsonArray();
            return new SaveLootTablePacket(id, tableJson, blacklist);
        }
    );

    public static final IPayloadHandler<@NotNull SaveLootTablePacket> HANDLER = (payload, context) -> {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                boolean hasPermission = player.permissions().hasPermission(
                        new Permission.HasCommandLevel(PermissionLevel.GAMEMASTERS)
                );
                if (!hasPermission) {
                    VisualLootEdit.LOGGER.warn("Player {} tried to save loot table without permission.", player.getName().getString());
                    return;
                }

                // save reports failure as a message and success as null, so the outcome is read
                // from whether the string is null.
                String error = EditDataManager.save(player.level().getServer(), payload.tableId, payload.newTableJson, payload.blacklist);
                boolean success = error == null;

                // On success the message is sent as the empty string rather than null.
                ModNetworking.sendToPlayer(new ReloadConfirmPacket(success, error != null ? error : ""), player);
            }
        });
    };

    public SaveLootTablePacket(Identifier tableId, JsonObject newTableJson, JsonArray blacklist) {
        this.tableId = tableId;
        this.newTableJson = newTableJson;
        this.blacklist = blacklist;
    }

    /**
     * Serializes with toString, which gives compact JSON, then gzips the UTF-8 bytes and prefixes
     * their count. For example, a 3,000-byte compressed blob gets a two-byte varint, because
     * varints carry seven bits per byte and 3,000 is under 16,384.
     */
    private static void writeCompressedJson(RegistryFriendlyByteBuf buf, JsonElement json) {
        String raw = json.toString();
        byte[] bytes = raw.getBytes(StandardCharsets.UTF_8);
        byte[] compressed = CompressionUtil.compressGzip(bytes);
        buf.writeVarInt(compressed.length);
        buf.writeBytes(compressed);
    }

    private static JsonElement readCompressedJson(RegistryFriendlyByteBuf buf) {
        int length = buf.readVarInt();
        // A length past the bytes that arrived is refused before anything is allocated for it.
        if (length > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("Compressed JSON of " + length + " bytes, but only " + buf.readableBytes() + " arrived");
        }
        byte[] data = new byte[length];
        // readBytes fills the whole array, consuming exactly length bytes so the next read starts
        // at the following field.
        buf.readBytes(data);
        data = CompressionUtil.decompressGzip(data);
        return JsonParser.parseString(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public @NotNull Type<? extends @NotNull CustomPacketPayload> type() {
        return TYPE;
    }
}
