// Stand-in for NeoForge's PacketDistributor (stubs/, not NeoForge): sends a payload to a player's client.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.deliver(PayloadRegistrar.TO_CLIENT, payload, player.client);
    }
}
