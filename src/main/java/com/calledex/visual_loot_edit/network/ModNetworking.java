/*
 * Declares the mod's custom payload channel and gives both sides a helper to send on it. register
 * binds each payload type to its codec and handler under one protocol version: five
 * client-to-server requests and four server-to-client replies. A request sent through sendToServer
 * is decoded and handled on the server, which answers through sendToPlayer with the matching
 * response type. Both sides must register the same types under the same version string for the
 * connection to accept these payloads.
 */
package com.calledex.visual_loot_edit.network;

import com.calledex.visual_loot_edit.network.packet.BlacklistDataResponsePacket;
import com.calledex.visual_loot_edit.network.packet.LootTableDataResponsePacket;
import com.calledex.visual_loot_edit.network.packet.LootTableListResponsePacket;
import com.calledex.visual_loot_edit.network.packet.ReloadConfirmPacket;
import com.calledex.visual_loot_edit.network.packet.RequestBlacklistDataPacket;
import com.calledex.visual_loot_edit.network.packet.RequestLootTableDataPacket;
import com.calledex.visual_loot_edit.network.packet.RequestLootTableListPacket;
import com.calledex.visual_loot_edit.network.packet.ResetLootTablePacket;
import com.calledex.visual_loot_edit.network.packet.SaveLootTablePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ModNetworking {

    /**
     * Version string passed to the registrar; client and server must agree on it for the payloads
     * registered below to be usable on the connection.
     */
    private static final String VERSION = "1";

    /**
     * Runs when NeoForge fires RegisterPayloadHandlersEvent. Each call binds a type identifier to
     * its stream codec and handler, and playToServer or playToClient fixes which direction that
     * payload may travel in the play phase.
     */
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);

        registrar.playToServer(
                RequestLootTableListPacket.TYPE,
                RequestLootTableListPacket.STREAM_CODEC,
                RequestLootTableListPacket.HANDLER
        );

        registrar.playToClient(
                LootTableListResponsePacket.TYPE,
                LootTableListResponsePacket.STREAM_CODEC,
                LootTableListResponsePacket.HANDLER
        );

        registrar.playToServer(
                RequestLootTableDataPacket.TYPE,
                RequestLootTableDataPacket.STREAM_CODEC,
                RequestLootTableDataPacket.HANDLER
        );

        registrar.playToClient(
                LootTableDataResponsePacket.TYPE,
                LootTableDataResponsePacket.STREAM_CODEC,
                LootTableDataResponsePacket.HANDLER
        );

        registrar.playToServer(
                SaveLootTablePacket.TYPE,
                SaveLootTablePacket.STREAM_CODEC,
                SaveLootTablePacket.HANDLER
        );

        registrar.playToClient(
                ReloadConfirmPacket.TYPE,
                ReloadConfirmPacket.STREAM_CODEC,
                ReloadConfirmPacket.HANDLER
        );

        registrar.playToServer(
                RequestBlacklistDataPacket.TYPE,
                RequestBlacklistDataPacket.STREAM_CODEC,
                RequestBlacklistDataPacket.HANDLER
        );

        registrar.playToClient(
                BlacklistDataResponsePacket.TYPE,
                BlacklistDataResponsePacket.STREAM_CODEC,
                BlacklistDataResponsePacket.HANDLER
        );

        registrar.playToServer(
                ResetLootTablePacket.TYPE,
                ResetLootTablePacket.STREAM_CODEC,
                ResetLootTablePacket.HANDLER
        );
    }

    /**
     * Client side only, since it goes through the client Minecraft instance. getConnection returns
     * null when there is no active server connection, and in that case the message is dropped
     * without error or retry.
     */
    public static <MSG extends CustomPacketPayload> void sendToServer(MSG message) {
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        if (connection != null) {
            connection.send(new ServerboundCustomPayloadPacket(message));
        }
    }

    /**
     * Server side; PacketDistributor sends the payload to the given player only.
     */
    public static <MSG extends CustomPacketPayload> void sendToPlayer(MSG message, ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, message);
    }
}
