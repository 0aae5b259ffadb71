/*
 * Sends the server's list of loot tables to the client and replaces the client's screen with a
 * MainScreen built from that list. Each entry is an identifier, a modified flag and a blacklist
 * count. On the wire the entry count comes first as a VarInt, followed by each entry's three
 * fields in order.
 */
package com.calledex.visual_loot_edit.network.packet;

import com.calledex.visual_loot_edit.VisualLootEdit;
import com.calledex.visual_loot_edit.gui.screen.MainScreen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Sent from server to client with the list of loot tables.
 */
public class LootTableListResponsePacket implements CustomPacketPayload {

    private final List<LootTableSummary> summaries;

    public static final Type<LootTableListResponsePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath(VisualLootEdit.MODID, "loot_table_list_response")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, LootTableListResponsePacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                // For example, two entries encode as VarInt 2, then identifier, boolean and VarInt
                // for the first entry, then the same three for the second.
                buf.writeVarInt(packet.summaries.size());
                for (LootTableSummary summary : packet.summaries) {
                    buf.writeIdentifier(summary.id);
                    buf.writeBoolean(summary.modified);
                    buf.writeVarInt(summary.blacklistCount);
                }
            },
            buf -> {
                int size = buf.readVarInt();
                // Java evaluates constructor arguments left to right, so the three reads below
                // consume identifier, boolean and count in the order they were written. A size of
                // zero yields an empty list.
                List<LootTableSummary> summaries = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    summaries.add(new LootTableSummary(
                            buf.readIdentifier(),
                            buf.readBoolean(),
                            buf.readVarInt()
                    ));
                }
                return new LootTableListResponsePacket(summaries);
            }
    );

    public static final IPayloadHandler<LootTableListResponsePacket> HANDLER = (payload, context) -> {
        context.enqueueWork(() -> clientHandle(payload));
    };

    public LootTableListResponsePacket(List<LootTableSummary> summaries) {
        this.summaries = summaries;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The new MainScreen replaces whatever screen is open and is not given that screen.
     */
    private static void clientHandle(LootTableListResponsePacket msg) {
        Minecraft.getInstance().setScreen(
                new MainScreen(msg.summaries)
        );
    }

    /**
     * Per-table row with final fields. blacklistCount is sent as a VarInt, so counts up to 127
     * take one byte.
     */
    public static class LootTableSummary {
        public final Identifier id;
        public final boolean modified;
        public final int blacklistCount;

        public LootTableSummary(Identifier id, boolean modified, int blacklistCount) {
            this.id = id;
            this.modified = modified;
            this.blacklistCount = blacklistCount;
        }
    }
}
