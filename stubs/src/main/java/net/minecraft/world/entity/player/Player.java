// Stand-in for Minecraft's Player (stubs/, not the real game).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    protected Player(String name) {
        super(name);
    }
}
