/*
 * Tells the client whether a save on the server succeeded, closes the open screen and posts a
 * translated chat message. On true it shows the success key; on false it shows the failure key
 * with the server's message text as its argument. The payload is just a boolean and a UTF string,
 * read back in the order they were written.
 */
package com.calledex.visual_loot_edit.network.packet;

import com.calledex.visual_loot_edit.VisualLootEdit;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Sent from server to client to confirm reload and update UI.
 */
public class ReloadConfirmPacket implements CustomPacketPayload {

    private final boolean success;
    private final String message;

    public static final Type<ReloadConfirmPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath(VisualLootEdit.MODID, "reload_confirm")
    );

    /**
     * The decoder relies on Java's left-to-right argument evaluation to read the boolean before
     * the string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReloadConfirmPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                buf.writeBoolean(packet.success);
                buf.writeUtf(packet.message);
            },
            buf -> new ReloadConfirmPacket(
                    buf.readBoolean(),
                    buf.readUtf()
            )
    );

    public static final IPayloadHandler<ReloadConfirmPacket> HANDLER = (payload, context) -> {
        context.enqueueWork(() -> clientHandle(payload));
    };

    public ReloadConfirmPacket(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void clientHandle(ReloadConfirmPacket msg) {
        Minecraft mc = Minecraft.getInstance();

        // Close the current screen first
        if (mc.screen != null) {
            // onClose is called on the screen itself, so that screen's own close handling runs
            // before the message appears. When no screen is open, this step is skipped.
            mc.screen.onClose();
        }

        // Display success/failure message
        if (msg.success) {
            mc.player.displayClientMessage(
                    Component.translatable(
                            "visual_loot_edit.message.save.success"
                    ),
                    false
            );
        } else {
            // message is shown only in this failure branch; on success it is still sent but not
            // displayed.
            mc.player.displayClientMessage(
                    Component.translatable(
                            "visual_loot_edit.message.save.failed",
                            msg.message
                    ),
                    false
            );
        }
    }
}
