/*
 * Asks the server to reverse an engine's rotation. The payload is only the block position. The
 * handle method runs on the server's main thread and calls toggleRotationDirection when the sender
 * is within reach and an engine block entity stands there. Because the packet flips the direction
 * rather than setting it, two packets in a row cancel each other out.
 */
package com.dorrinex.network;

import com.dorrinex.block.entity.EngineBlockEntity;
import com.dorrinex.menu.PartMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client → server: flip the rotation direction of the engine at a position. */
public record ToggleEngineDirectionPacket(BlockPos pos) implements CustomPacketPayload {
    public static final Type<ToggleEngineDirectionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("dorrinex", "toggle_engine_direction"));

    /**
     * Nothing but the position is written, in the form BlockPos's own stream codec gives it.
     */
    public static final StreamCodec<FriendlyByteBuf, ToggleEngineDirectionPacket> CODEC = StreamCodec.composite(BlockPos.STREAM_CODEC,
            ToggleEngineDirectionPacket::pos,
            ToggleEngineDirectionPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleEngineDirectionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Reach is checked before the block entity lookup. A position that is out of reach or
            // holds some other block is ignored, with no reply to the client.
            if (PartMenus.inReach(context.player(), packet.pos())
                    && context.player().level().getBlockEntity(packet.pos()) instanceof EngineBlockEntity engine)
                engine.toggleRotationDirection();
        });
    }
}
