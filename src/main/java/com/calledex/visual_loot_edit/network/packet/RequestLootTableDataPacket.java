/*
 * Carries a client's request for one loot table's details to the server and answers it there. The
 * codec writes only the table identifier. The handler runs on the server's main thread through
 * enqueueWork, asks EditDataManager for a response packet and sends it back to the requesting
 * player. When no response comes back, a load-failed packet naming the table is sent instead, so a
 * request from a server player gets an answer either way.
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
 * C2S: Client requests detailed loot table data.
 */
public class RequestLootTableDataPacket implements CustomPacketPayload {

    private final Identifier tableId;

    public static final Type<RequestLootTableDataPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath(VisualLootEdit.MODID, "request_loot_table_data"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestLootTableDataPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> {
                buffer.writeIdentifier(packet.tableId);
            },
            buffer -> new RequestLootTableDataPacket(buffer.readIdentifier())
    );

    public static final IPayloadHandler<RequestLootTableDataPacket> HANDLER = (payload, context) -> {
        context.enqueueWork(() -> {
            // Anything other than a ServerPlayer is ignored and gets no reply.
            if (context.player() instanceof ServerPlayer serverPlayer) {
                var response = EditDataManager.createLootTableDataResponse(
                    serverPlayer.level().getServer(),
                    payload.tableId);

                // A null response from the manager selects the fallback branch below rather than
                // sending nothing.
                if (response != null) {
                    ModNetworking.sendToPlayer(response, serverPlayer);
                } else {
                    // The load-failed answer, which the client words in its own language.
                    ModNetworking.sendToPlayer(new LootTableDataResponsePacket(payload.tableId.toString()), serverPlayer);
                }
            }
        });
    };

    public RequestLootTableDataPacket(Identifier tableId) {
        this.tableId = tableId;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
