// Stand-in for Minecraft's RegistryAccess (stubs/, not the real game): the registries a server and its
// client levels share: items, blocks, mob effects and the data-driven enchantments.
package net.minecraft.core;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries;

    public RegistryAccess() {
        // Enchantments are built in code here; the game loads them from data packs, so a pack's
        // own enchantments never appear.
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);
        for (String name : new String[] {"efficiency", "fortune", "knockback", "looting", "mending", "protection",
                "sharpness", "silk_touch", "unbreaking"}) {
            enchantments.register(name, new Enchantment(net.minecraft.network.chat.Component.translatable(
                    "enchantment.minecraft." + name)));
        }
        registries = Map.of(Registries.ITEM, BuiltInRegistries.ITEM, Registries.BLOCK, BuiltInRegistries.BLOCK,
                Registries.MOB_EFFECT, BuiltInRegistries.MOB_EFFECT, Registries.ENCHANTMENT, enchantments);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key.identifier());
        return (Registry<T>) registry;
    }
}
