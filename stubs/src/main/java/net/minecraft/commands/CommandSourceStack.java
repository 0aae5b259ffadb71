// Stand-in for Minecraft's CommandSourceStack (stubs/, not the real game): who runs a command; a player's
// messages go to its chat, the console's to the log.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

import org.apache.logging.log4j.LogManager;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final PermissionLevel level;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, PermissionLevel level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public Entity getEntity() {
        return player;
    }

    public PermissionSet permissions() {
        return PermissionSet.forLevel(level);
    }

    /**
     * allowLogging is ignored here, whereas the game also uses it to tell other operators about
     * the message.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        send(message.get());
    }

    public void sendFailure(Component message) {
        send(message);
    }

    private void send(Component message) {
        if (player != null) {
            player.sendSystemMessage(message);
        } else {
            server.consoleLog.add(message.getString());
            LogManager.getLogger("Server").info(message.getString());
        }
    }
}
