// Stand-in for Minecraft's ClientLevel (stubs/, not the real game): the registries synced from the server.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;

public record ClientLevel(RegistryAccess registryAccess) {
}
