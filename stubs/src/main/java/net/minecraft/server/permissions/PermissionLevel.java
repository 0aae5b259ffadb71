// Stand-in for Minecraft's PermissionLevel (stubs/, not the real game): the command levels 0 to 4.
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL, MODERATORS, GAMEMASTERS, ADMINS, OWNERS
}
