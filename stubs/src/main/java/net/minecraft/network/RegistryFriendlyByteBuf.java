// Stand-in for Minecraft's RegistryFriendlyByteBuf (host API): only the members the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/** The {@link FriendlyByteBuf} of play payloads; the host's also carries the registries, which nothing here reads. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
