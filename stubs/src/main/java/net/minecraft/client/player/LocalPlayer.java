// Stand-in for Minecraft's LocalPlayer (stubs/, not the real game): the client's player.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(String name, ClientPacketListener connection) {
        super(name);
        this.connection = connection;
    }

    /** Adds a line to the chat; the game shows an overlay message the same way here. */
    public void displayClientMessage(Component message, boolean overlay) {
        Minecraft.getInstance().chat.add(message.getString());
    }
}
