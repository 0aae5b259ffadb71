/*
 * A client-to-server request with no payload. When a server player receives it, the server builds
 * the list of editable loot tables through EditDataManager on the main thread and sends the
 * response back to that player only.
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
 * 请求可用于编辑的战利品表列表
 */
public class RequestLootTableListPacket implements CustomPacketPayload {

    /**
     * This id must match the one the payload is registered under in networking.
     */
    public static final CustomPacketPayload.Type<RequestLootTableListPacket> TYPE =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(VisualLootEdit.MODID, "request_loot_table_list"));

    public RequestLootTableListPacket() {}

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * A unit codec writes no bytes and always decodes to this one shared instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestLootTableListPacket> STREAM_CODEC =
        StreamCodec.unit(new RequestLootTableListPacket());

    public static final IPayloadHandler<RequestLootTableListPacket> HANDLER = (payload, context) -> {
        // enqueueWork defers the lookup to the main thread instead of the network thread.
        context.enqueueWork(() -> {
            // Requests that arrive without a server player, such as on the client side, are
            // ignored.
            if (context.player() instanceof ServerPlayer serverPlayer) {
                LootTableListResponsePacket response = EditDataManager.createLootListResponse(serverPlayer.level().getServer());
                ModNetworking.sendToPlayer(response, serverPlayer);
            }
        });
    };
}
