// Stand-in for Minecraft's Entity (stubs/, not the real game).
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public abstract class Entity {
    private final String name;

    protected Entity(String name) {
        this.name = name;
    }

    public Component getName() {
        return Component.literal(name);
    }
}
