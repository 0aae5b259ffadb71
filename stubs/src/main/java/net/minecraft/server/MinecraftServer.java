// Stand-in for Minecraft's dedicated server (stubs/, not the real game): data packs, commands, loot tables
// and the lifecycle events NeoForge posts around them. It runs on the caller's thread.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogManager.getLogger("Server");
    private final ResourceManager resourceManager;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Commands commands = new Commands(this);
    private final Map<Identifier, LootTable> lootTables = new HashMap<>();
    /** What commands told the console, oldest first. */
    public final List<String> consoleLog = new ArrayList<>();

    public MinecraftServer(List<Path> dataPacks) {
        this.resourceManager = new ResourceManager(dataPacks);
    }

    public void start() {
        ServerLifecycleHooks.setCurrentServer(this);
        // This is posted once here; the game builds a fresh dispatcher and posts this event on
        // each data-pack reload.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        reloadResources();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent());
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** Decodes every data-pack loot table and posts a LootTableLoadEvent for it; keeps what results. */
    public void reloadResources() {
        lootTables.clear();
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, registryAccess);
        resourceManager.listResources("loot_table", id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath();
            Identifier id = Identifier.fromNamespaceAndPath(file.getNamespace(),
                    path.substring("loot_table/".length(), path.length() - ".json".length()));
            try {
                JsonObject json = read(resource);
                JsonElement pools = json.has("pools") ? json.get("pools") : new JsonArray();
                // Only pools is decoded here; the game's loot table codec also reads type,
                // functions and random sequence.
                LootTable table = new LootTable(LootPool.CODEC.listOf().parse(ops, pools).getOrThrow());
                lootTables.put(id, NeoForge.EVENT_BUS.post(new LootTableLoadEvent(registryAccess, id, table)).getTable());
            } catch (Exception e) {
                LOGGER.error("Couldn't parse loot table {}: {}", id, e.getMessage());
            }
        });
    }

    private static JsonObject read(Resource resource) throws Exception {
        try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * An unknown id gives null here; the game's lookup gives an empty table.
     */
    public LootTable getLootTable(Identifier id) {
        return lootTables.get(id);
    }

    public ServerPlayer addPlayer(String name, PermissionLevel commandLevel) {
        return new ServerPlayer(this, name, commandLevel);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console, at owner level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, PermissionLevel.OWNERS);
    }

    /** Called on the server thread, the task runs at once, as in the game. */
    public void execute(Runnable task) {
        // This runs at once on any thread; the game queues a task sent from another thread.
        task.run();
    }
}
