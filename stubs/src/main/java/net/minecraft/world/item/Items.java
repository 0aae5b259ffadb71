// Stand-in for Minecraft's Items (stubs/, not the real game): a handful of vanilla items; a block's item
// shares the block's id and name.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item AIR = block("air");
    public static final Item STONE = block("stone");
    public static final Item OAK_LOG = block("oak_log");
    public static final Item COMMAND_BLOCK = block("command_block");
    /**
     * This is named item.minecraft.barrier here, though the game's barrier is a block item with a
     * block.minecraft key.
     */
    public static final Item BARRIER = register("barrier");
    public static final Item BOOK = register("book");
    public static final Item ENCHANTED_BOOK = register("enchanted_book");
    public static final Item DIAMOND = register("diamond");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item BREAD = register("bread");
    public static final Item WHEAT = register("wheat");
    public static final Item WHEAT_SEEDS = register("wheat_seeds");
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe");

    private static Item register(String name) {
        return BuiltInRegistries.ITEM.register(name, new Item("item.minecraft." + name));
    }

    private static Item block(String name) {
        return BuiltInRegistries.ITEM.register(name, new Item("block.minecraft." + name));
    }
}
