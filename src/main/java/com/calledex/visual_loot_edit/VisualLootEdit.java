/*
 * Entry point of the mod: it wires the rest of the mod into the mod and game event buses and
 * registers a common config spec. Edit data is tied to the server's lifetime: EditDataManager is
 * initialised with the server when it starts and cleaned up when it stops.
 */
package com.calledex.visual_loot_edit;

import com.calledex.visual_loot_edit.command.VisualLootEditCommand;
import com.calledex.visual_loot_edit.event.LootTableEventHandler;
import com.calledex.visual_loot_edit.loot.EditDataManager;
import com.calledex.visual_loot_edit.network.ModNetworking;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(VisualLootEdit.MODID)
public class VisualLootEdit {
    public static final String MODID = "visual_loot_edit";
    public static final Logger LOGGER = LogManager.getLogger();

    /**
     * Startup and registration listeners go on the mod bus, while server lifecycle, command and
     * loot table listeners go on NeoForge.EVENT_BUS.
     */
    public VisualLootEdit(IEventBus modBus, ModContainer modContainer) {
        modBus.addListener(this::setup);
        // Registering a class rather than an instance subscribes only its static event handler
        // methods.
        modBus.register(ModNetworking.class);
        modContainer.registerConfig(ModConfig.Type.COMMON, com.calledex.visual_loot_edit.config.ModConfig.SPEC);
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
        // Registered as an instance, so the handler's non-static subscriber methods receive game
        // events.
        NeoForge.EVENT_BUS.register(new LootTableEventHandler());
    }

    private void setup(FMLCommonSetupEvent event) {
        // 使用 ModNetworking 自动注册
    }

    private void registerCommands(RegisterCommandsEvent event) {
        VisualLootEditCommand.register(event.getDispatcher());
    }

    private void onServerStarting(ServerStartingEvent event) {
        // Gets the running server so later packet handlers can build responses from its data.
        EditDataManager.init(event.getServer());
    }

    private void onServerStopping(ServerStoppingEvent event) {
        EditDataManager.cleanup();
    }
}
