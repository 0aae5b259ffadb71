// Stand-in for Minecraft's client (stubs/, not the real game): one client with its open screen in a window
// of 427x240 GUI pixels, its player, level, connection and chat.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;

    public final Font font = new Font();
    /** The lines of the chat, oldest first. */
    public final List<String> chat = new ArrayList<>();
    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Joins the server as the given player: the client gets its player, level and connection. */
    public void join(ServerPlayer serverPlayer) {
        ClientPacketListener connection = new ClientPacketListener(serverPlayer);
        player = new LocalPlayer(serverPlayer.getName().getString(), connection);
        level = new ClientLevel(serverPlayer.level().getServer().registryAccess());
        serverPlayer.client = player;
        screen = null;
        chat.clear();
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /** Null closes the screen; a screen shown again is rebuilt rather than initialised. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }
}
