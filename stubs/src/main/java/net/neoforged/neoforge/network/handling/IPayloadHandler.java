// Stand-in for NeoForge's IPayloadHandler (stubs/, not NeoForge).
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
