/*
 * Registers a Brigadier command "vle" that only sources at gamemaster command level or above can
 * use. Run bare, it replies with a usage message. The "gui" subcommand asks EditDataManager for a
 * loot table list response built from the player's server and sends that packet to the player
 * through ModNetworking. A non-player source or a null response gets a translated failure message.
 * Each branch returns 1 on success and 0 on failure as the Brigadier result.
 */
package com.calledex.visual_loot_edit.command;

import com.mojang.brigadier.CommandDispatcher;
import com.calledex.visual_loot_edit.loot.EditDataManager;
import com.calledex.visual_loot_edit.network.ModNetworking;
import com.calledex.visual_loot_edit.network.packet.LootTableListResponsePacket;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.entity.Entity;

/**
 * Registers the /vle command tree.
 */
public class VisualLootEditCommand {

    /**
     * Registers all Visual Loot Edit commands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("vle")
                        .requires(source -> source.permissions().hasPermission(
                                new Permission.HasCommandLevel(
                                        PermissionLevel.GAMEMASTERS)))
                        .then(Commands.literal("gui")
                                .executes(ctx -> {
                                    Entity entity = ctx.getSource().getEntity();
                                    // Console and command block sources have no ServerPlayer
                                    // entity, so they fall through to the player_only failure
                                    // below.
                                    if (entity instanceof ServerPlayer player) {
                                        LootTableListResponsePacket response =
                                                EditDataManager.createLootListResponse(player.level().getServer());
                                        // A null response means the list could not be built, and
                                        // nothing is sent.
                                        if (response != null) {
                                            ModNetworking.sendToPlayer(response, player);
                                            return 1;
                                        } else {
                                            ctx.getSource().sendFailure(
                                                    Component.translatable("visual_loot_edit.command.failed_list"));
                                            return 0;
                                        }
                                    }
                                    ctx.getSource().sendFailure(
                                            Component.translatable("visual_loot_edit.command.player_only"));
                                    return 0;
                                })
                        ).executes(ctx -> {
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("visual_loot_edit.command.usage"), false);
                            return 1;
                        })
        );
    }
}
