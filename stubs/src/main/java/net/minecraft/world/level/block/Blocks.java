// Stand-in for Minecraft's Blocks (stubs/, not the real game): a handful of vanilla blocks with their real
// state properties.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.properties.Property;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block OAK_LOG = register("oak_log", new Property<>("axis", List.of("x", "y", "z")));
    public static final Block WHEAT = register("wheat", new Property<>("age", List.of(0, 1, 2, 3, 4, 5, 6, 7)));
    public static final Block COMMAND_BLOCK = register("command_block",
            new Property<>("conditional", List.of(true, false)),
            new Property<>("facing", List.of("north", "east", "south", "west", "up", "down")));
    /**
     * Fire here has only age; Minecraft's fire block also has north, east, south, west and up
     * boolean properties.
     */
    public static final Block FIRE = register("fire", new Property<>("age", List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
            10, 11, 12, 13, 14, 15)));

    private static Block register(String name, Property<?>... properties) {
        return BuiltInRegistries.BLOCK.register(name, new Block("block.minecraft." + name, List.of(properties)));
    }
}
