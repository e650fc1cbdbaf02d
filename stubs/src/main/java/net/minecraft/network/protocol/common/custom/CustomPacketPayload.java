// Stand-in for Minecraft's CustomPacketPayload (host API): only the members the mod calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

/** A mod packet; its {@link Type} id picks the codec and handler it was registered with. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {}
}
