package com.dorrinex.race;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Ledger of chunks force-loaded for a race, so they can be released together and survive a save.
 */
public final class RaceChunks {
    /**
     * The set ignores a second force of the same chunk and keeps first-force order for write.
     */
    private final Set<Long> forced = new LinkedHashSet<>();

    public boolean isEmpty() { return forced.isEmpty(); }

    /** Drop the ledger without touching the world. */
    public void clear() { forced.clear(); }

    /** Force-load the chunk holding {@code pos} and record it for {@link #release}. */
    public void force(ServerLevel level, BlockPos pos) {
        // The arithmetic shift floors for negative coordinates too: x = −1 gives chunk −1, and x =
        // −17 gives chunk −2.
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        level.setChunkForced(cx, cz, true);
        forced.add(ChunkPos.asLong(cx, cz));
    }

    /** Unforce every recorded chunk and reset the ledger. */
    public void release(ServerLevel level) {
        for (long packed : new ArrayList<>(forced)) level.setChunkForced(ChunkPos.getX(packed), ChunkPos.getZ(packed), false);
        forced.clear();
    }

    public void write(CompoundTag tag) {
        long[] out = new long[forced.size()];
        int i = 0;
        for (long c : forced) out[i++] = c;
        tag.putLongArray("ForcedChunks", out);
    }

    public void read(CompoundTag tag) {
        // Replaces the ledger instead of merging. Only the record is loaded; the world is not
        // touched.
        forced.clear();
        for (long packed : tag.getLongArray("ForcedChunks")) forced.add(packed);
    }
}
