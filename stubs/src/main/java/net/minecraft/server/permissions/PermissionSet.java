// Stand-in for Minecraft's PermissionSet (stubs/, not the real game): what a command level allows.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);

    static PermissionSet forLevel(PermissionLevel level) {
        return permission -> permission instanceof Permission.HasCommandLevel needed
                && level.compareTo(needed.level()) >= 0;
    }
}
