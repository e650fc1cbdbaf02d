// Stand-in for Minecraft's ServerLevel (host API): only the members the mod calls.
package net.minecraft.server.level;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Set<Long> forcedChunks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server) {
        super(server.registryAccess(), false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Adds or removes a forced chunk; returns whether the set changed. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        long packed = ChunkPos.asLong(chunkX, chunkZ);
        return add ? forcedChunks.add(packed) : forcedChunks.remove(packed);
    }

    /** The packed ({@link ChunkPos#asLong}) forced chunks. */
    public Set<Long> getForcedChunks() {
        return Collections.unmodifiableSet(forcedChunks);
    }
}
