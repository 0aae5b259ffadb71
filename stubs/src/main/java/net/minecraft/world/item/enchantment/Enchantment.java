// Stand-in for Minecraft's Enchantment (stubs/, not the real game): a data-driven enchantment's name.
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description) {
}
