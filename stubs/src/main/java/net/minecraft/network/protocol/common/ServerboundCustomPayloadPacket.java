// Stand-in for Minecraft's ServerboundCustomPayloadPacket (stubs/, not the real game).
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ServerboundCustomPayloadPacket(CustomPacketPayload payload) {
}
