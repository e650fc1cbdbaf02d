// Stand-in for Minecraft's RegistryFriendlyByteBuf (host API): only the members the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.RegistryAccess;

/** A {@link FriendlyByteBuf} that also carries the registries of the side that uses it. */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    private final RegistryAccess registryAccess;

    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
