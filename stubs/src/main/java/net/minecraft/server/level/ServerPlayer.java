// Stand-in for Minecraft's ServerPlayer (stubs/, not the real game): a joined player with its command
// level; what the server tells it reaches its client.
package net.minecraft.server.level;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;
    private final PermissionLevel commandLevel;
    /** The client playing as this player, once one has joined. */
    public LocalPlayer client;

    public ServerPlayer(MinecraftServer server, String name, PermissionLevel commandLevel) {
        super(name);
        this.level = new ServerLevel(server);
        this.commandLevel = commandLevel;
    }

    public ServerLevel level() {
        return level;
    }

    public PermissionSet permissions() {
        return PermissionSet.forLevel(commandLevel);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level.getServer(), this, commandLevel);
    }

    public void sendSystemMessage(Component message) {
        if (client != null) client.displayClientMessage(message, false);
    }
}
