// Stand-in for Minecraft's ClientPacketListener (stubs/, not the real game): the client's connection to
// its player on the server.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ClientPacketListener {
    private final ServerPlayer serverPlayer;

    public ClientPacketListener(ServerPlayer serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public void send(ServerboundCustomPayloadPacket packet) {
        PayloadRegistrar.deliver(PayloadRegistrar.TO_SERVER, packet.payload(), serverPlayer);
    }

    /** Runs the command, given without its slash, on the server as this player. */
    public void sendCommand(String command) {
        serverPlayer.level().getServer().getCommands()
                .performPrefixedCommand(serverPlayer.createCommandSourceStack(), command);
    }
}
