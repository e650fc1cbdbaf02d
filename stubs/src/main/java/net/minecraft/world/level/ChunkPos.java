// Stand-in for Minecraft's ChunkPos (host API): only the members the mod calls.
package net.minecraft.world.level;

/** Chunk coordinates packed into a long: x in the low 32 bits, z in the high 32 bits. */
public final class ChunkPos {

    private ChunkPos() {
    }

    public static long asLong(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public static int getX(long packed) {
        return (int) (packed & 0xFFFFFFFFL);
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32 & 0xFFFFFFFFL);
    }
}
