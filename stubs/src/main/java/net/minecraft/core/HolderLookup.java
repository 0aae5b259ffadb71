// Stand-in for Minecraft's HolderLookup (stubs/, not the real game): where codecs find registries.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface Provider {
        <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key);
    }
}
