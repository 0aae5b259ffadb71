/*
 * Lets a client ask the server to reset one loot table, sent on the wire as just its identifier.
 * The handler runs on the main thread and checks that the sender is a server player with
 * gamemaster command level. It then logs the request at debug level and hands the table to
 * EditDataManager.resetTable with the player's server. Nothing is sent back in any case, so this
 * packet never tells the client whether the reset happened.
 */
package com.calledex.visual_loot_edit.network.packet;

import com.calledex.visual_loot_edit.VisualLootEdit;
import com.calledex.visual_loot_edit.loot.EditDataManager;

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

public class ResetLootTablePacket implements CustomPacketPayload {

    private final Identifier tableId;

    public static final Type<@NotNull ResetLootTablePacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath(VisualLootEdit.MODID, "reset_loot_table"));

    public static final StreamCodec<@NotNull RegistryFriendlyByteBuf, @NotNull ResetLootTablePacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> buf.writeIdentifier(packet.tableId), buf -> new ResetLootTablePacket(buf.readIdentifier()));

    public static final IPayloadHandler<@NotNull ResetLootTablePacket> HANDLER = (payload, context) -> {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Gamemaster level is the same gate SaveLootTablePacket uses, so a player who can
                // save a table can also reset it.
                boolean hasPermission = player.permissions().hasPermission(
                        new Permission.HasCommandLevel(PermissionLevel.GAMEMASTERS)
                );

                if (!hasPermission) {
                    // Unlike the save handler, a refused reset is dropped without a log line.
                    return;
                }

                VisualLootEdit.LOGGER.debug("Resetting loot table {} requested by {}", payload.tableId, player.getName().getString());
                EditDataManager.resetTable(player.level().getServer(), payload.tableId);
            }
        });
    };

    public ResetLootTablePacket(Identifier tableId) {
        this.tableId = tableId;
    }

    @Override
    public Type<? extends @NotNull CustomPacketPayload> type() {
        return TYPE;
    }

}
