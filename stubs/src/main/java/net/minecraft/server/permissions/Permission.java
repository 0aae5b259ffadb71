// Stand-in for Minecraft's Permission (stubs/, not the real game).
package net.minecraft.server.permissions;

public interface Permission {
    record HasCommandLevel(PermissionLevel level) implements Permission {
    }
}
