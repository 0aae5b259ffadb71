// Stand-in for Minecraft's ServerLevel (stubs/, not the real game).
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;

public record ServerLevel(MinecraftServer getServer) {
}
