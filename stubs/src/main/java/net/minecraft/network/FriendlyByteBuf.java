// Stand-in for Minecraft's FriendlyByteBuf (host API): only the members the mod calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;

/** A view over a netty buffer (same bytes, own indexes) with Minecraft's read/write helpers. */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeLong(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeVarInt(int value) {
        ByteBufCodecs.VAR_INT.encode(this, value);
        return this;
    }

    public int readVarInt() {
        return ByteBufCodecs.VAR_INT.decode(this);
    }

    public FriendlyByteBuf writeUtf(String value) {
        ByteBufCodecs.stringUtf8(32767).encode(this, value);
        return this;
    }

    public String readUtf() {
        return ByteBufCodecs.stringUtf8(32767).decode(this);
    }
}
