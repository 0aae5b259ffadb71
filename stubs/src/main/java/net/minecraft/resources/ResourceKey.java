// Stand-in for Minecraft's ResourceKey (stubs/, not the real game): the key of a registry or of an entry in one.
package net.minecraft.resources;

public record ResourceKey<T>(Identifier registry, Identifier identifier) {
    public static <T> ResourceKey<T> createRegistryKey(Identifier name) {
        return new ResourceKey<>(Identifier.withDefaultNamespace("root"), name);
    }
}
