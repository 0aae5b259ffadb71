// Stand-in for Minecraft's BuiltInRegistries (stubs/, not the real game): a small fixed set of vanilla
// blocks, items and mob effects, registered in code.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT);

    static {
        for (String name : new String[] {"speed", "slowness", "haste", "strength", "regeneration", "fire_resistance",
                "night_vision", "poison", "weakness"}) {
            MOB_EFFECT.register(name, new MobEffect("effect.minecraft." + name));
        }
        try {
            Class.forName("net.minecraft.world.level.block.Blocks");
            Class.forName("net.minecraft.world.item.Items");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
