// Stand-in for Minecraft's BlockPos (host API): only the members the mod calls.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** An immutable block position, packable into a long (26 bits x, 26 bits z, 12 bits y). */
public final class BlockPos {
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC =
            StreamCodec.of((buf, pos) -> buf.writeLong(pos.asLong()), buf -> BlockPos.of(buf.readLong()));

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public long asLong() {
        return asLong(x, y, z);
    }

    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (long) y & 0xFFFL;
    }

    public static BlockPos of(long packed) {
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
    }

    public BlockPos above() {
        return relative(Direction.UP);
    }

    public BlockPos below() {
        return relative(Direction.DOWN);
    }

    /**
     * This always returns this, as the class is final here. In Minecraft, MutableBlockPos
     * overrides it to return a copy.
     */
    public BlockPos immutable() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && x == p.x && y == p.y && z == p.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
