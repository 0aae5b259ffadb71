/*
 * Client request for the blacklist editing data of one loot table, named by its table id. On the
 * server the handler builds the reply through EditDataManager and sends a
 * BlacklistDataResponsePacket back to the same player. When that reply arrives, the client opens
 * the blacklist editor.
 */
package com.calledex.visual_loot_edit.network.packet;

import com.calledex.visual_loot_edit.VisualLootEdit;
import com.calledex.visual_loot_edit.loot.EditDataManager;
import com.calledex.visual_loot_edit.network.ModNetworking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Sent from client requesting blacklist editing data.
 */
public class RequestBlacklistDataPacket implements CustomPacketPayload {

    private final Identifier tableId;

    public static final Type<RequestBlacklistDataPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath(VisualLootEdit.MODID, "request_blacklist_data")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestBlacklistDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> buf.writeIdentifier(packet.tableId),
            buf -> new RequestBlacklistDataPacket(buf.readIdentifier())
    );

    /**
     * The work is queued through enqueueWork before it touches server data. Only a ServerPlayer
     * context is handled. When createBlacklistResponse returns null, no reply is sent and the
     * client receives nothing.
     */
    public static final IPayloadHandler<RequestBlacklistDataPacket> HANDLER = (payload, context) -> {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                VisualLootEdit.LOGGER.debug("Requesting blacklist data for {} from player {}",payload.tableId, player.getName().getString());
                BlacklistDataResponsePacket response = EditDataManager.createBlacklistResponse(player.level().getServer(), payload.tableId);
                if (response != null) {
                    ModNetworking.sendToPlayer(response, player);
                }
            }
        });
    };

    public RequestBlacklistDataPacket(Identifier tableId) {
        this.tableId = tableId;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
