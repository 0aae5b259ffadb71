// Stand-in for NeoForge's PayloadRegistrar (stubs/, not NeoForge): records each payload's codec, handler and
// direction, and delivers a sent payload through them.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public static final Map<Identifier, Registration<?>> TO_SERVER = new LinkedHashMap<>();
    public static final Map<Identifier, Registration<?>> TO_CLIENT = new LinkedHashMap<>();

    public record Registration<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    /**
     * The version is ignored; NeoForge checks it against the other side's.
     */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Registration<>(codec, handler));
        return this;
    }

    /** Encodes the payload, decodes the bytes and hands the copy to the receiver's handler, when
     * there is a receiver. */
    @SuppressWarnings("unchecked")
    public static void deliver(Map<Identifier, Registration<?>> direction, CustomPacketPayload payload, Player receiver) {
        Registration<CustomPacketPayload> registration = (Registration<CustomPacketPayload>) direction.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for "
                    + (direction == TO_SERVER ? "the server" : "the client"));
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, payload);
        CustomPacketPayload received = registration.codec().decode(buf);
        // Handling runs at once on the caller's thread, and with no receiver the payload is
        // dropped; NeoForge sends it over the connection.
        if (receiver != null) registration.handler().handle(received, new IPayloadContext(receiver));
    }
}
